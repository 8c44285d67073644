package com.syviNia.parental;

import android.database.Cursor;

import com.syviNia.adp.work.R;

/**
 * The blocked websites (block_website_table), which the web filter blocks whatever their category:
 * the WebsiteList screen on that table, with AddBlockWebsitePopupActivity to add and change rows.
 */
public class BlockWebsite extends WebsiteList {

	@Override
	protected int title() {
		return R.string.block_list;
	}

	@Override
	protected Cursor readList() {
		return database.getBlockWebsiteTableCursor();
	}

	@Override
	protected Class<?> popup() {
		return AddBlockWebsitePopupActivity.class;
	}

	@Override
	protected void deleteRow(long id) {
		database.deleteBlockWebsiteRow(id);
	}

	@Override
	protected void deleteAll() {
		database.deleteBlockWebsiteTableItems();
	}
}
