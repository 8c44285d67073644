/*
 * Fetches the web category list from the URL SDK on a background thread, inserts each category not
 * yet in the local database, then saves the SDK's category cache. Callers pass a Context and a
 * Handler as the two execute arguments. The Handler gets a message whose arg1 is START when work
 * begins and END when it ends, and a cancel sets WebsiteTypeList.isClickable back to true.
 */
package com.syviNia.parental;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivelor.sdk.Category;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

import java.util.ArrayList;

public class UpdateCategoryThread extends AsyncTask<Object, Integer, Void> {

	public static final int START = 0;
	public static final int END = 1;

	private boolean isCancelled;
	private Context ctx;

	Handler handler;

	@Override
	protected void onCancelled() {
		WriteLogToFile.write_general_log("UpdateCategoryThread- cancel",ctx);
		super.onCancelled();
		
		isCancelled = true;
		
		WebsiteTypeList.isClickable = true;
	}

	@Override
	protected void onPostExecute(Void result) {
		WriteLogToFile.write_general_log("UpdateCategoryThread - post exec",ctx);
		super.onPostExecute(result);

		publishProgress(END);
	}

	@Override
	protected void onPreExecute() {
		WriteLogToFile.write_general_log("UpdateCategoryThread- pre exec",ctx);
		super.onPreExecute();
		isCancelled = false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		Message message = Message.obtain();
		message.arg1 = values[0];
		handler.sendMessage(message);
	}

	@Override
	protected Void doInBackground(Object... params) {
		// params[0] must be a Context and params[1] a Handler; onProgressUpdate sends its messages
		// to this Handler.
		ctx = (Context) params[0];
		handler = (Handler) params[1];

		publishProgress(START);

		if (!isCancelled()) {
			CustomCturlfsdk urlSdk = new CustomCturlfsdk(ctx, true);

			if (!isCancelled()) {

			ArrayList<Category> arrayList = urlSdk.getWebSecCatList();

			Database database = new Database(ctx);
			database.open();

				// Cancellation is checked before each category, so a cancel stops inserting
				// partway through the list. IDs already stored are skipped, so running the task
				// again adds only new categories.
				for (Category category : arrayList) {

					if (isCancelled()) {
						break;
					}

					int catId = category.getCategory();
					if (!database.checkCategoryId(catId)) {
						database.insertCategory(catId, category.getName(),
								category.getDescription());
					}
				}
				database.close();
				
				if(urlSdk != null) {
					urlSdk.isInitialized = false;
					urlSdk.saveWebSecCache();
				}
			}
		}

		return null;
	}

}
