/*
 * Shared string constants: a forum URL, the event names sent with download logs, and a card-page
 * URL.
 */
package com.briratec.glx;

public class constant {

	public final static String BBSURL = "http://bbs.gamesite.example";

	public static final String click = "click";

	public static final String complete = "complete";

	public static String ANALOGCARDURL = "http://www.gamesite.example/wiki/glx/mcard";

}
