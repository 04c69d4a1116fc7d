/*
 * Fetches data from public web APIs, mostly by way of a fixed proxy node, and picks JSON arrays or
 * strings out of the responses. Most request methods share one path: build the target API URL,
 * wrap it with linkAndParamsToJSON into a JSON object of url and params, URL-encode that object
 * onto SPOT_LINK, fetch the text with getHTML and parse it with org.json. Failures are caught and
 * printed, and the caller gets null, an empty value or the results gathered so far.
 * getSpotifyRelatedArtistsOfArtist2 uses a second proxy template instead, and getTags calls the
 * Mixcloud API directly. A standalone Base64 encoder uses a lookup table that the static
 * initializer fills once at class load.
 */
package com.zalbetor.backsound.components.soundcloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MCQuery {

	/**
	 * Maps each 6-bit value 0..63 to its Base64 character; encodeBase64 indexes it directly, so
	 * every index it computes must stay within 0..63.
	 */
	private final static char[] lookUpBase64Alphabet = new char[64];

	private static String token = null;
	private static long tokenTimeStamp = 0;

	public static final String SPOT_LINK = "http://node2.spots-proxy.example/spots/get_link?json=";
	public static final String SPOT_LINK2 = "http://node2.spots-proxy.example/spots/get_related_artists?json={\"artist\":\"[ARTIST]\"}";
	public static final String CATEGORIES_IMG_URL = "http://media-mix.netdna-ssl.com/media/images/shared/category-sprite-5.png";

	/**
	 * Cap on playlists gathered by getSpotifySearchedPlaylists; it is checked only after a whole
	 * page is appended.
	 */
	private static final int PLAYLISTS_SEARCH_RESULT_SIZE = 500;

	static {
		// fill up the lookup table for SIX_BIT to ASCII translations
		for (int i = 0; i <= 25; i++) {
			// 'A', ... 'Z'
			lookUpBase64Alphabet[i] = (char) ('A' + i);
			// 'a', ... 'z'
			lookUpBase64Alphabet[26 + i] = (char) ('a' + i);
		}
		// Digits take slots 52..61, after the 52 letters, leaving 62 and 63 for '+' and '/'.
		for (int i = 0; i <= 9; i++) {
			// '0', ... '9'
			lookUpBase64Alphabet[52 + i] = (char) ('0' + i);
		}
		lookUpBase64Alphabet[62] = '+';
		lookUpBase64Alphabet[63] = '/';
	}

	// Encodes binary data as a Base64 string
	public static String encodeBase64(final byte[] binaryData) {
		if (binaryData == null) {
			return null;
		}

		final int lengthDataBits = binaryData.length * 8;
		if (lengthDataBits == 0) {
			return "";
		}

		// 3 bytes = 24 bits
		final int fewerThan24bits = lengthDataBits % 24;
		final int numberTriplets = lengthDataBits / 24;
		// Each started group of 3 bytes yields 4 characters; for 5 bytes, 40 bits give one full
		// triplet and a remainder of 16, so numberQuartet is 2 and the output has 8 characters.
		int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1
				: numberTriplets;
		char encodedData[] = null;
		// Each quartet generates 4 characters
		encodedData = new char[numberQuartet * 4];
		byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;
		int encodedIndex = 0;
		int dataIndex = 0;

		// for each group of three bytes until we have complete up convert them
		// to four characters
		for (int i = 0; i < numberTriplets; i++) {
			b1 = binaryData[dataIndex++];
			b2 = binaryData[dataIndex++];
			b3 = binaryData[dataIndex++];

			l = (byte) (b2 & 0x0F);
			k = (byte) (b1 & 0x03);

			// A right shift on a byte sign-extends, so for negative bytes the XOR clears the
			// copied high bits: b1 = -1 gives -1 >> 2 = 0xFFFFFFFF, XOR 0xC0 gives 0x...3F, and
			// the cast leaves 63. val2 and val3 do the same for the top 4 bits of b2 and the top 2
			// bits of b3.
			byte val1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xC0);
			byte val2 = ((b2 & 0x80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xF0);
			byte val3 = ((b3 & 0x80) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xFC);

			encodedData[encodedIndex++] = lookUpBase64Alphabet[val1];
			// The second sextet joins b1's low 2 bits, moved up by 4, with b2's top 4 bits; the
			// third joins b2's low 4 bits, moved up by 2, with b3's top 2 bits; the fourth is b3's
			// low 6 bits.
			encodedData[encodedIndex++] = lookUpBase64Alphabet[val2 | (k << 4)];
			encodedData[encodedIndex++] = lookUpBase64Alphabet[(l << 2) | val3];
			encodedData[encodedIndex++] = lookUpBase64Alphabet[b3 & 0x3F];
		}

		// form integral number of 6-bit groups
		if (fewerThan24bits == 8) {
			// One leftover byte gives two characters and "==" padding; for 'M' (0x4D) the top six
			// bits are 19 ('T'), the low two bits shifted up give 16 ('Q'), so the output is
			// "TQ==".
			b1 = binaryData[dataIndex];
			k = (byte) (b1 & 0x03);
			byte val1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xC0);
			encodedData[encodedIndex++] = lookUpBase64Alphabet[val1];
			encodedData[encodedIndex++] = lookUpBase64Alphabet[k << 4];
			encodedData[encodedIndex++] = '=';
			encodedData[encodedIndex++] = '=';
		} else if (fewerThan24bits == 16) {
			// Two leftover bytes give three characters and a single '=' pad.
			b1 = binaryData[dataIndex];
			b2 = binaryData[dataIndex + 1];
			l = (byte) (b2 & 0x0F);
			k = (byte) (b1 & 0x03);

			byte val1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xC0);
			byte val2 = ((b2 & 0x80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xF0);

			encodedData[encodedIndex++] = lookUpBase64Alphabet[val1];
			encodedData[encodedIndex++] = lookUpBase64Alphabet[val2 | (k << 4)];
			encodedData[encodedIndex++] = lookUpBase64Alphabet[l << 2];
			encodedData[encodedIndex++] = '=';
		}
		return new String(encodedData);
	}

	/**
	 * Lines are joined with no separator because readLine strips line endings. On any exception,
	 * including the IOException that a non-success status raises from getInputStream, it returns
	 * the text read so far, often "", and never null. Only the connect timeout is set, at 3000 ms.
	 */
	public static String getHTML(String urlToRead) {
		System.out.println("Requesting:" + urlToRead);
		String result = "";
		try {
			URL url = new URL(urlToRead);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			for (String line; (line = rd.readLine()) != null;) {
				result += line;
			}
			rd.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// Escapes a value for use inside a JSON string literal
	private static String jsonString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	// Wraps a link and its query parameters into the JSON form expected by the proxy node
	public static String linkAndParamsToJSON(String path) {
		String jj = "{";
		int qq = path.indexOf("?");
		// With no '?', or a '?' at index 0, the whole path becomes the url with an empty params
		// list. A trailing '?' gives params [""], because split returns one empty piece.
		if (qq > 0) {
			jj += "\"url\":\"" + jsonString(path.substring(0, qq)) + "\"";
			String param = path.substring(qq + 1);
			String[] params = param.split("&");
			jj += ", \"params\":[";
			for (int i = 0; i < params.length - 1; i++) {
				jj += "\"" + jsonString(params[i]) + "\",";
			}
			jj += "\"" + jsonString(params[params.length - 1]) + "\"";
			jj += "]";
		} else {
			jj += "\"url\":\"" + jsonString(path) + "\", \"params\":[]";
		}
		jj += "}";
		return jj;
	}

	/**
	 * Expects a response object holding tracks.items and returns null if either level is missing
	 * or the fetch came back empty.
	 */
	public static JSONArray getPlaylistTracks(String playlistTracksURI) {
		try {
			String params = URLEncoder.encode(
					linkAndParamsToJSON(playlistTracksURI), "UTF-8");
			String r = MCQuery.getHTML(SPOT_LINK + params);

			if (r == null || r.isEmpty())
				return null;
			JSONObject jso = new JSONObject(r);

			if (!jso.has("tracks"))
				return null;

			JSONObject tracks = jso.getJSONObject("tracks");
			if (!tracks.has("items"))
				return null;
			return tracks.getJSONArray("items");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JSONArray getSpotifyUserPlaylistsWithToken(String user) {

		try {
			// URLEncoder uses form encoding and turns spaces into '+', so the user path segment
			// swaps '+' for %20. The whole JSON wrapper is then encoded a second time for the
			// proxy query string.
			String params = URLEncoder.encode(linkAndParamsToJSON(
					"https://api.spotify.com/v1/users/"
							+ URLEncoder.encode(user, "UTF-8").replace("+", "%20")
							+ "/playlists"),
					"UTF-8");

			String src = MCQuery.getHTML(SPOT_LINK + params);
			if (src == null || src.isEmpty())
				return null;
			JSONObject arr = new JSONObject(src);
			// An empty object, a missing "items" key or an empty array all return null, so callers
			// cannot tell "no playlists" from a failed request.
			if (arr.length() <= 0)
				return null;
			if (!arr.has("items"))
				return null;
			JSONArray ja = arr.getJSONArray("items");
			if (ja == null || ja.length() <= 0)
				return null;
			return ja;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getSpotifyArtistID(String artist) {

		try {
			String params = URLEncoder.encode(
					linkAndParamsToJSON("https://api.spotify.com/v1/search?q="
							+ URLEncoder.encode(artist, "UTF-8") + "&type=artist"), "UTF-8");

			String src = MCQuery.getHTML(SPOT_LINK + params);

			// When getHTML returns "", the JSONObject constructor throws, and the catch below
			// turns that into a null result.
			JSONObject arr = new JSONObject(src);
			if (arr.length() <= 0)
				return null;
			JSONObject jo = arr.getJSONObject("artists");
			if (jo == null)
				return null;
			JSONArray ja = jo.getJSONArray("items");
			if (ja == null || ja.length() <= 0)
				return null;
			// Defaults to the first search hit and is replaced by the first item whose name equals
			// the query ignoring case; toLowerCase uses the default locale.
			String id = ja.getJSONObject(0).getString("id");
			for (int i = 0; i < ja.length(); i++) {
				if (ja.getJSONObject(i).getString("name").toLowerCase()
						.equals(artist.toLowerCase())) {
					id = ja.getJSONObject(i).getString("id");
					break;
				}
			}
			return id;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches one page of playlist search results and returns the parsed object, or null if
	 * encoding, fetching or parsing throws.
	 */
	private static JSONObject getSpotifySearchedArray(String playlist,
			int limit, int offset) {

		try {
			String params = URLEncoder.encode(
					linkAndParamsToJSON("https://api.spotify.com/v1/search?type=playlist&q="
							+ URLEncoder.encode(playlist, "UTF-8") + "&offset=" + Integer.toString(offset)
							+ "&limit=" + Integer.toString(limit)), "UTF-8");

			String src = MCQuery.getHTML(SPOT_LINK + params);
			return new JSONObject(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * limit and offset apply only to the first request; later pages follow the "next" URLs from
	 * each response, which carry their own paging. Items from every page are appended to one
	 * array.
	 */
	public static JSONArray getSpotifySearchedPlaylists(String playlist,
			int limit, int offset) {

		JSONArray ja = new JSONArray();
		boolean togo = true;
		JSONObject arr = getSpotifySearchedArray(playlist, limit, offset);
		String nextUrl = "";

		if (arr != null && arr.length() > 0) {

			JSONObject jo = arr.optJSONObject("playlists");
			if (jo != null) {
				// togo turns false when "next" is absent, is not a String (org.json gives
				// JSONObject.NULL for a JSON null), or holds the text "null", so paging only
				// starts when a real next link exists.
				if (jo.has("next")) {
					if (jo.get("next") instanceof String) {
						nextUrl = jo.getString("next");
						if (nextUrl == null || nextUrl.equals("null")) {
							nextUrl = "";
							togo = false;
						}
					} else
						togo = false;
				} else
					togo = false;
				ja = jo.getJSONArray("items");

			}
		}

		while (togo) {

			try {
				String params = URLEncoder.encode(
						linkAndParamsToJSON(nextUrl), "UTF-8");
				String src = MCQuery.getHTML(SPOT_LINK + params);

				if (src == null || src.isEmpty()) {
					break;
				}

				JSONObject jso = new JSONObject(src);
				if (jso.length() <= 0)
					break;
				JSONObject jo = jso.getJSONObject("playlists");
				if (jo != null) {
					JSONArray jsa = jo.getJSONArray("items");

					for (int i = 0; i < jsa.length(); i++) {
						ja.put(jsa.get(i));
					}
					if (!jo.has("next")) {
						break;
					}
					// JSONObject.NULL.toString() returns "null", which is why the string
					// comparison below ends the loop at the last page.
					Object ob = jo.get("next");
					if (ob != null)
						nextUrl = ob.toString();
					if (nextUrl == null || nextUrl.equals("null")) {
						nextUrl = "";
						break;
					}
				}
				// Paging continues while fewer than PLAYLISTS_SEARCH_RESULT_SIZE items are
				// gathered. With 50 items per page it stops after 10 pages at 500; other page
				// sizes can overshoot, for example 7 pages of 80 give 560.
				if (ja.length() < PLAYLISTS_SEARCH_RESULT_SIZE)
					continue;
				break;

			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return ja;
	}

	/**
	 * Takes two requests: it resolves the artist ID by name search, then queries the
	 * related-artists endpoint. It returns null if the ID lookup fails, and it prints the raw
	 * response to stderr.
	 */
	public static JSONArray getSpotifyRelatedArtistsOfArtist(String artist) {
		String artistID = getSpotifyArtistID(artist);

		if (artistID == null || artistID.isEmpty())
			return null;
		try {
			String params = URLEncoder.encode(
					linkAndParamsToJSON("https://api.spotify.com/v1/artists/"
							+ URLEncoder.encode(artistID, "UTF-8").replace("+", "%20")
							+ "/related-artists"), "UTF-8");

			String src = MCQuery.getHTML(SPOT_LINK + params);

			JSONObject arr = new JSONObject(src);
			System.err.println(arr.toString());
			if (arr.length() <= 0)
				return null;
			JSONArray jo = arr.getJSONArray("artists");
			if (jo == null)
				return null;
			return jo;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JSONArray getSpotifyRelatedArtistsOfArtist2(String artist) {

		if (artist == null || artist.isEmpty())
			return null;
		try {
			// The name is JSON-escaped before URL encoding so quotes stay inside the string
			// literal of the SPOT_LINK2 template. '+' is swapped for %20 to keep spaces as spaces
			// once decoded.
			String encodedArtist = URLEncoder.encode(jsonString(artist), "UTF-8")
					.replace("+", "%20");

			String src = MCQuery.getHTML(SPOT_LINK2.replace("[ARTIST]",
					encodedArtist));

			// This endpoint is expected to return a top-level JSON array rather than an object.
			JSONArray arr = new JSONArray(src);
			if (arr.length() <= 0)
				return null;
			return arr;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The album URL is forwarded as is, query string included, and the method expects tracks.items
	 * in the response.
	 */
	public static JSONArray getSpotifyTracksOfAlbumURL(String aurl) {
		if (aurl == null || aurl.isEmpty())
			return null;
		try {
			String params = URLEncoder.encode(linkAndParamsToJSON(aurl), "UTF-8");

			String src = MCQuery.getHTML(SPOT_LINK + params);

			JSONObject arr = new JSONObject(src);
			if (arr.length() <= 0)
				return null;
			if (!arr.has("tracks"))
				return null;
			JSONObject trks = arr.getJSONObject("tracks");
			if (trks == null || !trks.has("items"))
				return null;
			JSONArray jo = trks.getJSONArray("items");
			if (jo == null)
				return null;
			return jo;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getSpotifyArtistImage(String artist) {
		String rez = null;
		try {
			String params = URLEncoder.encode(
					linkAndParamsToJSON("https://api.spotify.com/v1/search?q="
							+ URLEncoder.encode(artist, "UTF-8") + "&type=artist"), "UTF-8");

			String src = MCQuery.getHTML(SPOT_LINK + params);

			JSONObject arr = new JSONObject(src);
			if (arr.length() <= 0)
				return rez;
			JSONObject jo = arr.getJSONObject("artists");
			if (jo == null)
				return rez;
			JSONArray ja = jo.getJSONArray("items");
			if (ja == null || ja.length() <= 0)
				return rez;
			// Uses the same choice of artist as getSpotifyArtistID: the first hit's images,
			// replaced by those of a case-insensitive exact name match. The result is the url of
			// the first image in that list.
			JSONArray imgs = ja.getJSONObject(0).getJSONArray("images");

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jso = ja.getJSONObject(i);
				if (jso != null && jso.has("name")
						&& jso.getString("name").toLowerCase()
								.equals(artist.toLowerCase())) {
					imgs = ja.getJSONObject(i).getJSONArray("images");
					break;
				}
			}

			if (imgs == null || imgs.length() <= 0)
				return rez;
			JSONObject img = imgs.getJSONObject(0);
			if (img != null) {
				rez = img.getString("url");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rez;
	}

	/**
	 * Returns the "name" of the first element, or null for a null or empty array or a first
	 * element without a name.
	 */
	public static String extractArtistFromJSONArray(JSONArray jsa) {
		String rez = null;
		if(jsa != null && jsa.length() > 0){
			
			JSONObject jso = jsa.getJSONObject(0);
			if(jso != null && jso.has("name"))
				rez = jso.getString("name");
		}
		return rez;
	}
	
	/**
	 * Returns the raw response text, "" if the fetch failed, or null if encoding threw.
	 */
	public static String getSpotifyLink(String link) {
		try {
			String params = URLEncoder.encode(linkAndParamsToJSON(link),
					"UTF-8");
			return MCQuery.getHTML(SPOT_LINK + params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getSpotifyArtistAlbums(String artistID) {

		try {
			// Asks for albums only, at most 50, in one request; no further pages are fetched.
			String params = URLEncoder.encode(
					linkAndParamsToJSON("https://api.spotify.com/v1/artists/"
							+ URLEncoder.encode(artistID, "UTF-8").replace("+", "%20")
							+ "/albums?album_type=album&limit=50"),
					"UTF-8");
			return MCQuery.getHTML(SPOT_LINK + params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * limit is passed through unchanged as the search page size.
	 */
	public static JSONArray getSpotifyTracks(String keyword, int limit) {

		try {
			String params = URLEncoder.encode(
					linkAndParamsToJSON("https://api.spotify.com/v1/search?q="
							+ URLEncoder.encode(keyword, "UTF-8") + "&type=track&limit="
							+ Integer.toString(limit)), "UTF-8");

			String src = MCQuery.getHTML(SPOT_LINK + params);

			JSONObject arr = new JSONObject(src);
			if (arr.length() <= 0)
				return null;
			JSONObject jo = null;
			if (arr.has("tracks"))
				jo = arr.getJSONObject("tracks");
			if (jo == null)
				return null;
			if (!jo.has("items"))
				return null;
			JSONArray ja = jo.getJSONArray("items");

			if (ja == null)
				return null;
			return ja;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * org.json's get throws JSONException for an absent key, so each of these keys must be
	 * present. A JSON null arrives as JSONObject.NULL and is stored as the string "null".
	 */
	private static TrackInfo extractJSONInfo(JSONObject jo) {
		TrackInfo ti = new TrackInfo();
		if (jo != null && jo.length() > 0) {
			if (jo.get("duration") != null)
				ti.setDuration(jo.get("duration").toString());
			if (jo.get("title") != null)
				ti.setTitle(jo.get("title").toString());
			if (jo.get("genre") != null)
				ti.setGenre(jo.get("genre").toString());
			if (jo.get("artwork_url") != null)
				ti.setArtwork(jo.get("artwork_url").toString());
			if (jo.get("description") != null)
				ti.setDescription(jo.get("description").toString());
			if (jo.get("id") != null)
				ti.setId(jo.get("id").toString());
		}
		return ti;
	}

	/**
	 * Has no try/catch, unlike the other fetchers, so a body that does not parse, or one without a
	 * "data" array, throws to the caller. An empty fetch or an empty object returns the empty
	 * list.
	 */
	public static ArrayList<MCObject> getTags(String user) {
		ArrayList<MCObject> rez = new ArrayList<MCObject>();
		String src = MCQuery.getHTML("http://api.mixcloud.com/" + user
				+ "/feed/");

		if (src == null || src.isEmpty())
			return rez;
		JSONObject arr = new JSONObject(src);

		if (arr.length() <= 0)
			return rez;

		JSONArray a = arr.getJSONArray("data");
		if (a.length() > 0) {
			for (int i = 0; i < a.length(); i++) {
				if (a.get(i) instanceof JSONArray) {
				}
			}
		}

		return rez;
	}
}
