/*
 * Builds the rows of a two-level navigation list where each group is a header map and its children
 * are looked up by that header's "title" in a separate map of lists. Child rows are recycled
 * through a ViewHolder and styled by the child's "type", "cat" and "template" values. Clicks
 * either forward to MainActivity.onChildClick or call MainActivity directly to log in, confirm
 * logout, or stack a fragment. The template field highlights the child whose "template" matches
 * it, and the video handlers change it and then call notifyDataSetChanged so the rows redraw.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.DetailsFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.DetailsFragmentTab;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.FavFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.HistoryFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.NavigateHomeViewFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.PackageFragment;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.ProfileFragment;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable-list adapter whose group and child counts both come from the header list. It relies
 * on every header's "title" being a key in the child map.
 */
public class NavigationExpListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used for system services and resources, and cast to MainActivity in every click handler, so
	 * the activity passed in must be a MainActivity by the time a row is clicked.
	 */
	private FragmentActivity context;
	/**
	 * Each header's "title", turned into a string with String.valueOf, is the key into
	 * _listDataChild. A header without a title therefore looks up the key "null".
	 */
	private List<HashMap<String, Object>> _listDataHeader;
	/**
	 * Maps a header title to its ordered child entries. getChild and getChildrenCount index into
	 * these lists by position.
	 */
	private HashMap<String, List<Object>> _listDataChild;
	/**
	 * One layout serves both group and child rows, so it must hold every ID looked up in both,
	 * including row_hide and row_user_divid for groups.
	 */
	private int resourceId;
	/**
	 * Name of the currently selected template. A child whose "template" value equals it gets the
	 * BLACK3 background at the end of getChildView.
	 */
	String template = "";
	/**
	 * Fetched once here and used by the handlers to hide the soft keyboard before navigating.
	 */
	InputMethodManager imm;

	public NavigationExpListAdapter(FragmentActivity context, List<HashMap<String, Object>> listDataHeader, HashMap<String, List<Object>> menuList,
			int resourceId) {
		this.context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = menuList;
		this.resourceId = resourceId;
		imm=(InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Two lookups: the group's header title gives the key, and the child list is indexed by
		// position. If the title is not a key, HashMap.get returns null and the second get throws
		// a NullPointerException.
		return this._listDataChild.get(String.valueOf(this._listDataHeader.get(groupPosition).get("title"))).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child's position, so it is unique within a group only. This matches
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// A recycled convertView already carries its ViewHolder as a tag, so the findViewById
		// calls run only when a new row is inflated.
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout's own root layout params are not applied.
			// The title's params are set explicitly below for that reason.
			v = vi.inflate(this.resourceId, null);

			holder = new ViewHolder();
			holder.row_springboard_init_menu_icon = (ImageView) v.findViewById(R.id.row_springboard_init_menu_icon);
			holder.row_springboard_init_menu_title = (TextView) v.findViewById(R.id.row_springboard_init_menu_title);
			holder.row_content_text = (LinearLayout) v.findViewById(R.id.row_content_text);
			holder.row_content_video = (LinearLayout) v.findViewById(R.id.row_content_video);
			holder.row_user_videotitle = (TextView) v.findViewById(R.id.row_user_videotitle);
			holder.row_user_videoimage_progress = (ImageView) v.findViewById(R.id.row_user_videoimage_progress);
			holder.row_user_videoimage = (ImageView) v.findViewById(R.id.row_user_videoimage);
			holder.row_user_videoplay = (Button) v.findViewById(R.id.row_user_videoplay);
			holder.row_user_videoinfo = (Button) v.findViewById(R.id.row_user_videoinfo);

			v.setTag(holder);
		}else{
	        holder=(ViewHolder)v.getTag();
	    }
		// A new AQuery is created on each bind and bound to the holder's image views for icon and
		// thumbnail loading below.
		final AQuery aq = new AQuery(context);

		// The cast is unchecked: child entries must be HashMap<String, Object>. A null entry skips
		// all binding, and the row is returned unchanged.
		final HashMap<String, Object> o = (HashMap<String, Object>) getChild(groupPosition, childPosition);
		if (o != null) {
			// Every recycled row is first reset to the text layout with a white, left-aligned
			// title, a placeholder icon and the BLACK2 background. The branches below only apply
			// their differences, so no state from the row's previous child leaks through.
			holder.row_content_text.setVisibility(View.VISIBLE);
			holder.row_content_video.setVisibility(View.GONE);
			holder.row_springboard_init_menu_icon.setVisibility(View.VISIBLE);
			holder.row_springboard_init_menu_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.row_springboard_init_menu_title.setBackgroundResource(R.drawable.transparent);
			holder.row_springboard_init_menu_title.setText(String.valueOf(o.get("title")));
			holder.row_springboard_init_menu_title.setTextColor(Color.WHITE);
			holder.row_springboard_init_menu_icon.setImageResource(R.drawable.default_icon);
			// The icon's tag holds the icon string. String.valueOf turns a missing "icon" into
			// "null", so only an icon value that is exactly empty hides the icon.
			holder.row_springboard_init_menu_icon.setTag(String.valueOf(o.get("icon")));
			holder.row_springboard_init_menu_icon.setVisibility(View.VISIBLE);
			if (String.valueOf(o.get("icon")).equals("")) {
				holder.row_springboard_init_menu_icon.setVisibility(View.GONE);
			}
			v.setBackgroundResource(R.color.BLACK2);
			// Both the row and the title always get the generic onChildClick listener first.
			// Because of this, a recycled row never keeps a login, package or other handler from
			// the child it showed before; the branches below replace it where needed.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) context).onChildClick(null, v, groupPosition, childPosition, 0);
				}
			});
			holder.row_springboard_init_menu_title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) context).onChildClick(null, v, groupPosition, childPosition, 0);
				}
			});

			// The gravity is reset here because a recycled row may still be centered from a
			// "user_logout" child.
			holder.row_springboard_init_menu_title.setGravity(Gravity.LEFT);
			// "type" is compared ignoring case, while the "cat" checks below are case-sensitive.
			if (String.valueOf(o.get("type")).equalsIgnoreCase("user_logout")) {
				holder.row_springboard_init_menu_title.setGravity(Gravity.CENTER);
			} else if (String.valueOf(o.get("type")).equalsIgnoreCase("user")) {
				holder.row_springboard_init_menu_icon.setVisibility(View.GONE);
				// For "user" rows, the category picks the action. "login" opens the login flow and
				// "logout" shows MainActivity's alert dialog, on both the row and its title.
				if (String.valueOf(o.get("cat")).equals("login")) {
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								// getCurrentFocus can return null when nothing has focus. The
								// resulting exception is swallowed so that the navigation call
								// still runs.
								imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
							}catch(Exception e){}
							MainActivity m = (MainActivity) context;
							m.callLogin(null, null);
						}
					});
					holder.row_springboard_init_menu_title.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
							}catch(Exception e){}
							MainActivity m = (MainActivity) context;
							m.callLogin(null, null);
						}
					});
				} else if (String.valueOf(o.get("cat")).equals("logout")) {
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
							}catch(Exception e){}
							MainActivity m = (MainActivity) context;
							m.showAlertDialog();
						}
					});
					holder.row_springboard_init_menu_title.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
							}catch(Exception e){}
							MainActivity m = (MainActivity) context;
							m.showAlertDialog();
						}
					});
				} else if (String.valueOf(o.get("cat")).equals("")) {
					holder.row_springboard_init_menu_icon.setVisibility(View.VISIBLE);
					aq.id(holder.row_springboard_init_menu_icon).image(String.valueOf(o.get("url")));
				} else if (String.valueOf(o.get("cat")).equals("menu")) {
					// "menu" rows act as section labels: no icon, and the darker BLACK1
					// background. They keep the generic onChildClick listener.
					holder.row_springboard_init_menu_icon.setVisibility(View.GONE);
					v.setBackgroundResource(R.color.BLACK1);
				} else {
					// Any other category shows the account icon, decoded from resources on every
					// bind. Only "package", "profile", "fav" and "history" replace the click
					// handlers; other categories keep onChildClick.
					holder.row_springboard_init_menu_icon.setVisibility(View.VISIBLE);
					aq.id(holder.row_springboard_init_menu_icon).image(BitmapFactory.decodeResource(context.getResources(), R.drawable.icn_accountmenu));
					if (String.valueOf(o.get("cat")).equals("package")) {
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
								}catch(Exception e){}
								
								MainActivity m = (MainActivity) context;
								// The fragment is built on every click but stacked only when no
								// fragment with the "package" tag exists. hideAll runs either way,
								// so a repeated click just closes the menu.
								Fragment fragment = new PackageFragment(String.valueOf(o.get("title")), false,true);
								if (context.getSupportFragmentManager().findFragmentByTag("package") == null) {
									m.stackFragment(fragment, "package");
								}
								m.hideAll();
							}
						});
						holder.row_springboard_init_menu_title.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
								}catch(Exception e){}
								MainActivity m = (MainActivity) context;
								Fragment fragment = new PackageFragment(String.valueOf(o.get("title")), false,true);
								if (context.getSupportFragmentManager().findFragmentByTag("package") == null) {
									m.stackFragment(fragment, "package");
								}
								m.hideAll();
							}
						});
					} else if (String.valueOf(o.get("cat")).equals("profile")) {
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
								}catch(Exception e){}
								MainActivity m = (MainActivity) context;
								// Same duplicate guard as "package", keyed on the "profile" tag.
								// The back stack is left as it is.
								Fragment fragment = new ProfileFragment(String.valueOf(o.get("title")));
								if (context.getSupportFragmentManager().findFragmentByTag("profile") == null) {
									m.stackFragment(fragment, "profile");
								}
								m.hideAll();
							}
						});
						holder.row_springboard_init_menu_title.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
								}catch(Exception e){}
								MainActivity m = (MainActivity) context;
								Fragment fragment = new ProfileFragment(String.valueOf(o.get("title")));
								if (context.getSupportFragmentManager().findFragmentByTag("profile") == null) {
									m.stackFragment(fragment, "profile");
								}
								m.hideAll();
							}
						});
					} else if (String.valueOf(o.get("cat")).equals("fav")) {
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
								}catch(Exception e){}
								MainActivity m = (MainActivity) context;
								FragmentManager fragmentManager = context.getSupportFragmentManager();
								Fragment fragment = new FavFragment(String.valueOf(o.get("title")));
								if (fragmentManager.findFragmentByTag("fav") == null) {
									// Unlike package and profile, favourites first clears the
									// whole back stack so that it becomes the only stacked screen.
									// This happens only when no "fav" fragment is present.
									fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
									m.stackFragment(fragment, "fav");
								}
								m.hideAll();
							}
						});
						holder.row_springboard_init_menu_title.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
								}catch(Exception e){}
								MainActivity m = (MainActivity) context;
								FragmentManager fragmentManager = context.getSupportFragmentManager();
								Fragment fragment = new FavFragment(String.valueOf(o.get("title")));
								if (fragmentManager.findFragmentByTag("fav") == null) {
									fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
									m.stackFragment(fragment, "fav");
								}
								m.hideAll();
							}
						});
					} else if (String.valueOf(o.get("cat")).equals("history")) {
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
								}catch(Exception e){}
								MainActivity m = (MainActivity) context;
								FragmentManager fragmentManager = context.getSupportFragmentManager();
								Fragment fragment = new HistoryFragment(String.valueOf(o.get("title")));
								if (fragmentManager.findFragmentByTag("history") == null) {
									// Same as favourites, keyed on the "history" tag: clear the
									// back stack, then stack the new fragment.
									fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
									m.stackFragment(fragment, "history");
								}
								m.hideAll();
							}
						});
						holder.row_springboard_init_menu_title.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
								}catch(Exception e){}
								MainActivity m = (MainActivity) context;
								FragmentManager fragmentManager = context.getSupportFragmentManager();
								Fragment fragment = new HistoryFragment(String.valueOf(o.get("title")));
								if (fragmentManager.findFragmentByTag("history") == null) {
									fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
									m.stackFragment(fragment, "history");
								}
								m.hideAll();
							}
						});
					}
				}
			} else if (String.valueOf(o.get("type")).equals("video")) {
				// Video rows switch to the video layout. Their "data" entry must be a string map
				// that supplies at least "title" and "thumbnail" and is passed whole to the
				// details screen.
				holder.row_content_text.setVisibility(View.GONE);
				holder.row_content_video.setVisibility(View.VISIBLE);
				final HashMap<String, String> data = (HashMap<String, String>) o.get("data");
				holder.row_user_videotitle.setText(data.get("title"));
				// The progress image is shown while the thumbnail loads from the "thumbnail" URL.
				aq.id(holder.row_user_videoimage).progress(holder.row_user_videoimage_progress).image(data.get("thumbnail"));
				holder.row_user_videoplay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
						}catch(Exception e){}
						final MainActivity fca = (MainActivity) context;
						FragmentManager manager = fca.getSupportFragmentManager();
						// If a "tv" fragment is present, the selection moves to "home" and the
						// list redraws to move the BLACK3 highlight. The content frame is then
						// replaced with the home view before the details screen is stacked on top.
						if (manager.findFragmentByTag("tv") != null) {
							setTemplate("home");
							notifyDataSetChanged();
		
							Fragment content = new NavigateHomeViewFragment(fca.getMenuList());
							manager.beginTransaction().replace(R.id.content_frame, content).commit();
						}
						// The back stack is cleared on every play click, whether or not the "tv"
						// branch ran, so the details fragment starts a fresh stack.
						manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						Fragment newContent;
						// Tablets get DetailsFragmentTab, other devices get DetailsFragment. Both
						// receive the same data map.
						if (fca.isTablet(context)) {
							newContent = new DetailsFragmentTab(data, true);
						} else {
							newContent = new DetailsFragment(data, true);
						}
						fca.stackFragment(newContent, "detail");
						fca.hideAll();
					}
				});
				// The info button follows the same steps as play but builds the details screen
				// with the three-argument constructor, passing false and then true.
				holder.row_user_videoinfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
						}catch(Exception e){}
						final MainActivity fca = (MainActivity) context;
						FragmentManager manager = fca.getSupportFragmentManager();
						if (manager.findFragmentByTag("tv") != null) {
							setTemplate("home");
							notifyDataSetChanged();
		
							Fragment content = new NavigateHomeViewFragment(fca.getMenuList());
							manager.beginTransaction().replace(R.id.content_frame, content).commit();
						}
						manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						Fragment newContent;
						if (fca.isTablet(context)) {
							newContent = new DetailsFragmentTab(data, false,true);
						} else {
							newContent = new DetailsFragment(data, false,true);
						}
						fca.stackFragment(newContent, "detail");
						fca.hideAll();
					}
				});
				// Tapping the thumbnail does the same as the play button, including the
				// two-argument details constructor.
				holder.row_user_videoimage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
						}catch(Exception e){}
						final MainActivity fca = (MainActivity) context;
						FragmentManager manager = fca.getSupportFragmentManager();
						if (manager.findFragmentByTag("tv") != null) {
							setTemplate("home");
							notifyDataSetChanged();
		
							Fragment content = new NavigateHomeViewFragment(fca.getMenuList());
							manager.beginTransaction().replace(R.id.content_frame, content).commit();
						}
						manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						Fragment newContent;
						if (fca.isTablet(context)) {
							newContent = new DetailsFragmentTab(data, true);
						} else {
							newContent = new DetailsFragment(data, true);
						}
						fca.stackFragment(newContent, "detail");
						fca.hideAll();
					}
				});
			} else if (String.valueOf(o.get("template")).equals("home") || String.valueOf(o.get("template")).equals("about")) {
				aq.id(holder.row_springboard_init_menu_icon).image(BitmapFactory.decodeResource(context.getResources(), R.drawable.icn_accountmenu));
				holder.row_springboard_init_menu_icon.setVisibility(View.VISIBLE);
			} else {
				// All remaining rows load their icon from the "icon" value. A missing key reaches
				// AQuery as the string "null".
				final String url = String.valueOf(o.get("icon"));
				aq.id(holder.row_springboard_init_menu_icon).image(url);
			}

			// This check runs last for every child type, so the selection background overrides the
			// BLACK1 or BLACK2 set earlier.
			if (String.valueOf(o.get("template")).equals(template)) {
				v.setBackgroundResource(R.color.BLACK3);
			}
		}
		// If the child was null and no convertView was supplied, this is a freshly inflated row
		// with no binding.
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same title-keyed lookup as getChild, so the same missing-key rule applies.
		return this._listDataChild.get(String.valueOf(this._listDataHeader.get(groupPosition).get("title"))).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows ignore convertView and inflate a new view on every call. The expand arrow and
		// listeners are therefore always rebuilt from the current state.
		final String headerTitle = String.valueOf(((HashMap<String, Object>) getGroup(groupPosition)).get("title"));
		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = infalInflater.inflate(this.resourceId, null);

		ImageView row_springboard_init_menu_icon = (ImageView) v.findViewById(R.id.row_springboard_init_menu_icon);
		TextView row_springboard_init_menu_title = (TextView) v.findViewById(R.id.row_springboard_init_menu_title);
		LinearLayout row_content_text = (LinearLayout) v.findViewById(R.id.row_content_text);
		LinearLayout row_content_video = (LinearLayout) v.findViewById(R.id.row_content_video);
		final TextView row_user_videotitle = (TextView) v.findViewById(R.id.row_user_videotitle);
		ImageView row_user_videoimage_progress = (ImageView) v.findViewById(R.id.row_user_videoimage_progress);
		ImageView row_user_videoimage = (ImageView) v.findViewById(R.id.row_user_videoimage);
		Button row_user_videoplay = (Button) v.findViewById(R.id.row_user_videoplay);
		Button row_user_videoinfo = (Button) v.findViewById(R.id.row_user_videoinfo);

		ImageView row_hide = (ImageView) v.findViewById(R.id.row_hide);
		View row_user_divid = v.findViewById(R.id.row_user_divid);
		// Group rows make the divider visible; getChildView never touches it.
		row_user_divid.setVisibility(View.VISIBLE);
		AQuery aq = new AQuery(context);

		row_springboard_init_menu_icon.setVisibility(View.VISIBLE);
		// The header icon is loaded from the header's "url" value before any of the title-based
		// branches adjust its visibility.
		aq.id(row_springboard_init_menu_icon).image(String.valueOf(((HashMap<String, Object>) getGroup(groupPosition)).get("url")));
		row_springboard_init_menu_title.setText(String.valueOf(((HashMap<String, Object>) getGroup(groupPosition)).get("title")));
		row_springboard_init_menu_title.setTextColor(Color.WHITE);
		v.setBackgroundResource(R.color.BLACK1);
		// The title comparisons ignore case. A "menu" header is relabelled "Genre" and shows
		// neither icon nor arrow.
		if (headerTitle.equalsIgnoreCase("menu")) {
			row_springboard_init_menu_icon.setVisibility(View.GONE);
			row_springboard_init_menu_title.setText("Genre");
			row_hide.setVisibility(View.GONE);
		} else if (headerTitle.equalsIgnoreCase("login")) {
			row_springboard_init_menu_icon.setVisibility(View.GONE);
			// A "login" header calls callLogin when the row or its title is clicked. Unlike the
			// child handlers, it does not hide the keyboard first.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final MainActivity m = (MainActivity) context;
					m.callLogin(null, null);
				}
			});
			row_springboard_init_menu_title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final MainActivity m = (MainActivity) context;
					m.callLogin(null, null);
				}
			});
			row_hide.setVisibility(View.GONE);
		} else
		{
			row_springboard_init_menu_icon.setVisibility(View.VISIBLE);
			row_hide.setVisibility(View.VISIBLE);
			// Other headers show an arrow that reflects isExpanded: icn_arrow_on when open,
			// icn_arrow_off when closed.
			if (isExpanded) {
				row_hide.setBackgroundResource(R.drawable.icn_arrow_on);
			} else {
				row_hide.setBackgroundResource(R.drawable.icn_arrow_off);
			}
		}
		
		
		
		return v;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report selectable, but their clicks are handled by the listeners attached in
		// getChildView.
		return true;
	}

	public String getTemplate() {
		return template;
	}

	/**
	 * Only stores the value. A caller must call notifyDataSetChanged for the highlight to move, as
	 * the video handlers do.
	 */
	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * Caches the nine child-row views looked up when a child row is inflated. getGroupView does
	 * not use it.
	 */
	static class ViewHolder {
		ImageView row_springboard_init_menu_icon;
		TextView row_springboard_init_menu_title;
		LinearLayout row_content_text;
		LinearLayout row_content_video;
		TextView row_user_videotitle;
		ImageView row_user_videoimage_progress;
		ImageView row_user_videoimage;
		Button row_user_videoplay;
		Button row_user_videoinfo;
	}
}
