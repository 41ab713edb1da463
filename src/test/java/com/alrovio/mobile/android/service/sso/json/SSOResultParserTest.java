/*
 * Checks that SSOResultParser turns a JSON reply into nested HashMaps and Lists of strings.
 * Numbers such as code 200 come back as the string 200. The item array in the mobile block becomes
 * a plain list under mobile, and the entry array becomes a list of maps. An empty string for data
 * or mobile gives an empty map or list, and a body that isn't JSON makes the constructor throw
 * JSONException.
 */
package com.alrovio.mobile.android.service.sso.json;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;

@SuppressWarnings("unchecked")
public class SSOResultParserTest {

	@Test
	public void flattensDataWithMobileItemsAndEntries() throws Exception {
		HashMap<String, Object> r = new SSOResultParser("{\"code\":200,\"description\":\"ok\",\"data\":{\"status\":1,"
				+ "\"mobile\":{\"item\":[\"0811111111\",\"0822222222\"]},"
				+ "\"entrys\":{\"total\":\"2\",\"entry\":[{\"id\":\"7\",\"name\":\"A\"},{\"id\":\"8\",\"name\":\"B\"}]}}}").getResult();
		assertEquals("200", r.get("code"));
		assertEquals("ok", r.get("description"));
		HashMap<String, Object> data = (HashMap<String, Object>) r.get("data");
		assertEquals("1", data.get("status"));
		// The item wrapper is removed, so mobile maps straight to the list of item strings.
		assertEquals(Arrays.asList("0811111111", "0822222222"), data.get("mobile"));
		HashMap<String, Object> entrys = (HashMap<String, Object>) data.get("entrys");
		assertEquals("2", entrys.get("total"));
		List<HashMap<String, Object>> entry = (List<HashMap<String, Object>>) entrys.get("entry");
		assertEquals(2, entry.size());
		assertEquals("8", entry.get(1).get("id"));
		assertEquals("B", entry.get(1).get("name"));

		// a mobile block without items gives an empty list
		data = (HashMap<String, Object>) new SSOResultParser("{\"data\":{\"mobile\":\"\"}}").getResult().get("data");
		assertEquals(Arrays.asList(), data.get("mobile"));
	}

	@Test
	public void errorReplyKeepsCodeAndMessage() throws Exception {
		HashMap<String, Object> r = new SSOResultParser(
				"{\"code\":\"401\",\"description\":\"invalid token\",\"display_msg\":\"Please sign in again\",\"data\":\"\"}").getResult();
		assertEquals("401", r.get("code"));
		assertEquals("Please sign in again", r.get("display_msg"));
		assertTrue(((HashMap<String, Object>) r.get("data")).isEmpty());
		try {
			// The exception comes from the constructor itself, before getResult could be called.
			new SSOResultParser("<html>502 Bad Gateway</html>");
			fail();
		} catch (JSONException expected) {
		}
	}
}
