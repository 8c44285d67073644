/*
 * Holds build-time settings for the product edition. These include which edition is built, its
 * product id, contact and web links, update server URLs, the evaluation length, a logo resource
 * and flag, a notification period and an SMS number. Every field is static final. Compile-time
 * constants (the literals and primitives) are copied into the classes that read them, so changing
 * one means rebuilding those classes too.
 */
package com.syviNia.common;

import com.syviNia.adp.work.R;

public final class CustomizableClass {

	// To change the product type, change this constant
	public static final Products PRODUCT = Products.CORPORATE;
	/**
	 * The enum constant's name as text, for example "CORPORATE" with the current setting. It is
	 * computed during class initialisation, so it is not a compile-time constant.
	 */
	public static final String PRODUCT_FOR = PRODUCT.toString();
	public static final String CURRENT_PRODUCT_PID = "5CI";
	// change product pid as per product for which you are building and change
	// number of days as per product evaluation period
	public static final String DEVELOPER_EMAILID = "sales@vendor.example";
	public static final String DEVELOPER_LINK = "http://www.vendor.example";
	/**
	 * The query ends with PRODUCT_FOR, so this link follows whatever PRODUCT is set to without a
	 * separate edit.
	 */
	public static final String BUY_NOW_LINK = "http://www.vendor.example/link.asp?pid=5IA"
			+ "&pageid=EMTS01&productFor="
			+ PRODUCT_FOR;
	public static final String ONLINE_KNOWLEDGE_BASE = "http://www.vendor.example/wiki";
	public static final String FORUMS_LINK = "http://forums.vendor.example";
	public static final String FORUM_MAILID = "gsupport@vendor.example";
	public static final String VNM_UNINSTALL_LINK = "http://db.vendor.example/updates/uninstall.asp";
	public static final String DEVELOPER_EMAILID_ANTIVIRUSPRO = "contact@partner.example";
	public static final String FORUM_MAILID_ANTIVIRUSPRO = "support@partner.example";
	public static final String DEVELOPER_LINK_ANTIVIRUSPRO = "http://www.partner.example/";
	/**
	 * All four update URLs currently hold the same value.
	 */
	public static final String URL0 = "http://db.vendor.example/updates/partnerupdates.asp";
	public static final String URL1 = "http://db.vendor.example/updates/partnerupdates.asp";
	public static final String URL2 = "http://db.vendor.example/updates/partnerupdates.asp";
	public static final String URL3 = "http://db.vendor.example/updates/partnerupdates.asp";
	public static final int EVALUATION_PERIOD = 14;
	public static final int PANEL_RIGHT_LOGO_RESOURCE = R.drawable.top_help;
	public static final boolean isLogoClickable = true;
	public static final int UPDATE_NOTIFICATION_PERIOD=7;
	public static final String SMS_SERVER = "+10000000000";
	/**
	 * The editions a build can target. PRODUCT selects one, and its name feeds PRODUCT_FOR and the
	 * buy-now link.
	 */
	public static enum Products {
		NORMAL, DATAWIND, TWINMOS, VNM, TOUCHMATE, ANTIVIRUSPRO, KARBONN, ALPHAMART,CORPORATE, END_POINT_SECURITY
	};
}
