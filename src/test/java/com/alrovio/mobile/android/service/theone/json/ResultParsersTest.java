/*
 * Runs six result parsers over shared JSON samples through the one-method Parser interface, so
 * each array can be checked in a loop. The list parsers (album, photo, wall) must return
 * datas.data as a list of maps even when the reply holds a single object. The item parsers
 * (profile, like, status) return it as one map. Every parser turns numbers into strings and keeps
 * code, description and total. The second test covers what each parser removes or reshapes: wall
 * share fields, photo info, and the @attributes member in like and status.
 */
package com.alrovio.mobile.android.service.theone.json;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

@SuppressWarnings("unchecked")
public class ResultParsersTest {

	interface Parser {
		HashMap<String, Object> parse(String json) throws Exception;
	}

	/**
	 * Order matters: the second test picks ITEM_PARSERS[1] and [2] by index as the like and status
	 * parsers.
	 */
	private static final Parser[] LIST_PARSERS = { s -> new AlbumResultParser(s).getResult(),
			s -> new PhotoResultParser(s).getResult(), s -> new WallResultParser(s).getResult() };
	private static final Parser[] ITEM_PARSERS = { s -> new ProfileResultParser(s).getResult(),
			s -> new LikeResultParser(s).getResult(), s -> new StatusResultParser(s).getResult() };

	private static HashMap<String, Object> datas(HashMap<String, Object> r) {
		return (HashMap<String, Object>) r.get("datas");
	}

	@Test
	public void everyParserFlattensTheReplyToStringsUnderDatas() throws Exception {
		// head ends right after the data key, so each sample appends the data value and the two
		// closing braces for datas and the root.
		String head = "{\"code\":200,\"description\":\"ok\",\"datas\":{\"total\":2,\"data\":";
		for (Parser p : LIST_PARSERS) {
			HashMap<String, Object> r = p.parse(head + "[{\"id\":7,\"title\":\"A\"},{\"id\":8,\"title\":\"B\"}]}}");
			assertEquals("200", r.get("code"));
			assertEquals("ok", r.get("description"));
			assertEquals("2", datas(r).get("total"));
			List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) datas(r).get("data");
			assertEquals(2, data.size());
			assertEquals("8", data.get(1).get("id"));
			assertEquals("B", data.get(1).get("title"));
			// a single item comes as an object, and still as a list
			data = (List<HashMap<String, Object>>) datas(p.parse(head + "{\"id\":9}}}")).get("data");
			assertEquals("9", data.get(0).get("id"));
		}
		for (Parser p : ITEM_PARSERS) {
			HashMap<String, Object> r = p.parse(head + "{\"user_id\":5,\"display\":\"Nok\"}}}");
			assertEquals("200", r.get("code"));
			assertEquals("2", datas(r).get("total"));
			HashMap<String, Object> data = (HashMap<String, Object>) datas(r).get("data");
			assertEquals("5", data.get("user_id"));
			assertEquals("Nok", data.get("display"));
		}
	}

	@Test
	public void parsersDropOrReshapeTheirOwnParts() throws Exception {
		// wall: share counts are dropped, a single post or image still comes as a list
		HashMap<String, Object> wall = new WallResultParser("{\"paging\":{\"next\":2},\"datas\":{\"data\":{\"id\":\"7\","
				+ "\"share_total\":\"3\",\"share_result\":{},\"image_result\":{\"count\":\"1\",\"image\":{\"url\":\"http://img.example/1.jpg\"}}}}}")
				.getResult();
		assertEquals("2", ((HashMap<String, Object>) wall.get("paging")).get("next"));
		HashMap<String, Object> post = ((List<HashMap<String, Object>>) datas(wall).get("data")).get(0);
		assertFalse(post.containsKey("share_total") || post.containsKey("share_result"));
		List<HashMap<String, Object>> images = (List<HashMap<String, Object>>) post.get("image_result");
		assertEquals(1, images.size());
		assertEquals("http://img.example/1.jpg", images.get(0).get("url"));

		// photo: the info block is left out
		HashMap<String, Object> photo = new PhotoResultParser("{\"info\":{\"a\":\"b\"},\"datas\":{\"data\":{\"id\":\"9\"}}}").getResult();
		assertFalse(photo.containsKey("info"));

		// like and status: the @attributes member is left out
		for (Parser p : new Parser[] { ITEM_PARSERS[1], ITEM_PARSERS[2] }) {
			HashMap<String, Object> data = (HashMap<String, Object>) datas(
					p.parse("{\"datas\":{\"data\":{\"@attributes\":{\"v\":\"1\"},\"liked\":\"1\"}}}")).get("data");
			// A size of 1 shows that only liked is left once @attributes is dropped.
			assertEquals(1, data.size());
			assertEquals("1", data.get("liked"));
		}
	}
}
