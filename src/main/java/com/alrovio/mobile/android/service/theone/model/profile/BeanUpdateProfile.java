/*
 * Empty class with no members, so its instances carry no data.
 */
package com.alrovio.mobile.android.service.theone.model.profile;

public class BeanUpdateProfile {
}
