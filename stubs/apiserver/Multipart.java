/*
 * Part of the stand-in for the app's web API server: reads multipart/form-data bodies (picture
 * uploads). Text fields become parameters; a file field becomes its file name, and its size is
 * kept under "<field>.size".
 */
package apiserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Multipart {

	private Multipart() {
	}

	static void parse(byte[] body, String contentType, Map<String, String> into) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(headers, "name");
			if (name == null) {
				continue;
			}
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				into.put(name, fileName);
				into.put(name + ".size", String.valueOf(content.length()));
			} else {
				into.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = headers.indexOf('"', i) + 1;
		return headers.substring(start, headers.indexOf('"', start));
	}
}
