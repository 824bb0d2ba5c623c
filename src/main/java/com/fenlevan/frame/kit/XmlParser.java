/*
 * Walks the XML with a pull parser and stores each non-whitespace text node in out under the name
 * of the most recent start tag. A later value for the same name overwrites an earlier one. Parse
 * errors are rethrown as IOException.
 */
package com.fenlevan.frame.kit;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析 XML: 每个元素的文本放在它的标签名下.
 */
public class XmlParser {
	/**
	 * @param parseType 解析类型, 每种都同样解析
	 * @throws IOException XML 有错时
	 */
	public static void parse(byte[] xml, int parseType, HashMap<String, Object> out) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(xml), "utf-8");
			String tag = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (type == XmlPullParser.END_TAG) {
					// Any end tag clears the name, so text that follows a closing tag inside its
					// parent is not stored.
					tag = null;
				} else if (type == XmlPullParser.TEXT && tag != null && !parser.isWhitespace()) {
					out.put(tag, parser.getText());
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
	}
}
