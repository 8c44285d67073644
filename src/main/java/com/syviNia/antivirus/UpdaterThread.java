package com.syviNia.antivirus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVSDK;
import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Downloads definition updates into the definitions database folder for UpdateService.
 *
 * The update folder at the URL holds an index, "versions.id" (patch update: only the files
 * whose size differs from the local copy are fetched) or "versions.dat" (fullFiles: every
 * listed file is fetched). Each index line is "relative/file/name size-in-bytes". The files are
 * fetched from the same folder into the temp folder, checked against the listed sizes, moved
 * into the database folder, and the database is loaded once to count its signatures. Last,
 * Plugins/update.txt is written with the update time and the signature number.
 *
 * Messages carry a Bundle in obj: {message, percentage, bytesDownloaded, totalBytes} (sizes in
 * KB) while running, then {status:"update", message} or {status:"error", message, code}.
 */
public class UpdaterThread extends Thread
{
	public static final int ERROR_CONNECTION = -1;
	public static final int ERROR_INDEX = -2;
	public static final int ERROR_FILE_SIZE = -3;
	public static final int ERROR_DATABASE_PATH = -4;
	public static final int ERROR_DATABASE = -5;
	public static final int ERROR_CANCELLED = -6;

	private static final String PATCH_INDEX = "versions.id";
	private static final String FULL_INDEX = "versions.dat";
	private static final String UPDATE_FILE = "Plugins/update.txt";
	private static final String STAGING_FOLDER = "avupdate";

	private Handler handler;
	private String databasePath;
	private String url;
	private String tempPath;
	private boolean fullFiles;
	private Context context;

	private volatile boolean isStopped = false;
	private volatile HttpURLConnection connection = null;

	public UpdaterThread(Handler handler, String databasePath, String url, String tempPath, boolean fullFiles, Context context)
	{
		this.handler = handler;
		this.databasePath = databasePath;
		this.url = url.endsWith("/") ? url : url + "/";
		this.tempPath = tempPath;
		this.fullFiles = fullFiles;
		this.context = context;
	}

	/**
	 * Stops a running download; the thread then reports an error with code -6.
	 */
	public void stopUpdate()
	{
		isStopped = true;
		HttpURLConnection current = connection;
		if (current != null)
		{
			current.disconnect();
		}
	}

	private static class UpdateException extends Exception
	{
		private static final long serialVersionUID = 1L;
		final int code;
		final int messageId;

		UpdateException(int code, int messageId, String detail)
		{
			super(detail);
			this.code = code;
			this.messageId = messageId;
		}
	}

	@Override
	public void run()
	{
		File staging = new File(tempPath, STAGING_FOLDER);
		try
		{
			File database = new File(databasePath);
			if (!database.isDirectory() && !database.mkdirs())
			{
				throw new UpdateException(ERROR_DATABASE_PATH, R.string.update_terminated_due_to_invalid_database_path_please_try_again_, databasePath);
			}

			Bundle connecting = new Bundle();
			connecting.putString("message", context.getString(R.string.connecting_to_server));
			connecting.putInt("percentage", 0);
			send(connecting);

			String index = fullFiles ? FULL_INDEX : PATCH_INDEX;
			WriteLogToFile.write_update_log("UpdaterThread - reading " + url + index, context);
			List<String> names = new ArrayList<String>();
			List<Long> sizes = new ArrayList<Long>();
			readIndex(index, names, sizes);

			// Patch update: a file whose local copy has the listed size is kept.
			long totalBytes = 0;
			for (int i = names.size() - 1; i >= 0; i--)
			{
				File local = new File(database, names.get(i));
				if (!fullFiles && local.isFile() && local.length() == sizes.get(i))
				{
					names.remove(i);
					sizes.remove(i);
				}
				else
				{
					totalBytes += sizes.get(i);
				}
			}

			deleteFolder(staging);
			long bytesDownloaded = 0;
			for (int i = 0; i < names.size(); i++)
			{
				File target = new File(staging, names.get(i));
				bytesDownloaded = download(names.get(i), target, bytesDownloaded, totalBytes);
				if (target.length() != sizes.get(i))
				{
					throw new UpdateException(ERROR_FILE_SIZE, R.string.update_terminated_due_to_invalid_file_checksum_kindly_check_the_network_connectivity_and_try_again_, names.get(i) + " has " + target.length() + " bytes, " + sizes.get(i) + " listed");
				}
			}

			for (String name : names)
			{
				install(new File(staging, name), new File(database, name));
			}

			int signatureNumber;
			BDAVSDK avSDK = new BDAVSDK();
			try
			{
				avSDK.init(databasePath, tempPath);
				signatureNumber = avSDK.getSignatureCount();
				avSDK.destroy();
			}
			catch (BDAVException e)
			{
				throw new UpdateException(ERROR_DATABASE, R.string.update_terminated_due_to_unknown_error_please_try_again_, e.getMessage());
			}

			writeUpdateFile(database, signatureNumber);
			WriteLogToFile.write_update_log("UpdaterThread - " + names.size() + " files updated, signature number " + signatureNumber, context);

			Bundle result = new Bundle();
			result.putString("status", "update");
			result.putString("message", context.getString(names.isEmpty() ? R.string.the_database_is_already_up_to_date_ : R.string.the_update_has_been_finished_));
			send(result);
		}
		catch (UpdateException e)
		{
			WriteLogToFile.write_update_log("UpdaterThread - error " + e.code + " : " + e.getMessage(), context);
			Bundle result = new Bundle();
			result.putString("status", "error");
			result.putString("message", context.getString(e.messageId));
			result.putInt("code", e.code);
			send(result);
		}
		finally
		{
			deleteFolder(staging);
		}
	}

	/**
	 * Reads the index lines "name size". Names must stay inside the database folder.
	 */
	private void readIndex(String index, List<String> names, List<Long> sizes) throws UpdateException
	{
		BufferedReader reader = null;
		try
		{
			HttpURLConnection current = open(index);
			reader = new BufferedReader(new InputStreamReader(current.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0)
				{
					continue;
				}
				int separator = line.lastIndexOf(' ');
				if (separator <= 0)
				{
					throw new UpdateException(ERROR_INDEX, R.string.update_terminated_due_to_invalid_file_path_please_try_again_, "bad index line: " + line);
				}
				String name = line.substring(0, separator).trim();
				long size;
				try
				{
					size = Long.parseLong(line.substring(separator + 1));
				}
				catch (NumberFormatException e)
				{
					size = -1;
				}
				if (size < 0 || name.startsWith("/") || name.contains("\\") || ("/" + name + "/").contains("/../"))
				{
					throw new UpdateException(ERROR_INDEX, R.string.update_terminated_due_to_invalid_file_path_please_try_again_, "bad index line: " + line);
				}
				names.add(name);
				sizes.add(size);
			}
		}
		catch (IOException e)
		{
			throw connectionError(index, e);
		}
		finally
		{
			close(reader);
			connection = null;
		}
		if (names.isEmpty())
		{
			throw new UpdateException(ERROR_INDEX, R.string.update_terminated_due_to_invalid_file_path_please_try_again_, index + " lists no files");
		}
	}

	/**
	 * Fetches one file into the staging folder and returns the new count of downloaded bytes.
	 */
	private long download(String name, File target, long bytesDownloaded, long totalBytes) throws UpdateException
	{
		Bundle starting = new Bundle();
		starting.putString("message", context.getString(R.string.downloading_file) + " : " + name);
		starting.putInt("percentage", percentage(bytesDownloaded, totalBytes));
		starting.putInt("bytesDownloaded", (int) (bytesDownloaded / 1024));
		starting.putInt("totalBytes", (int) (totalBytes / 1024));
		send(starting);

		InputStream in = null;
		OutputStream out = null;
		try
		{
			HttpURLConnection current = open(name);
			target.getParentFile().mkdirs();
			in = current.getInputStream();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int read;
			int lastPercentage = percentage(bytesDownloaded, totalBytes);
			while ((read = in.read(buffer)) != -1)
			{
				if (isStopped)
				{
					throw new IOException("stopped");
				}
				out.write(buffer, 0, read);
				bytesDownloaded += read;
				int percentage = percentage(bytesDownloaded, totalBytes);
				if (percentage != lastPercentage)
				{
					lastPercentage = percentage;
					Bundle progress = new Bundle();
					progress.putInt("percentage", percentage);
					progress.putInt("bytesDownloaded", (int) (bytesDownloaded / 1024));
					progress.putInt("totalBytes", (int) (totalBytes / 1024));
					send(progress);
				}
			}
		}
		catch (IOException e)
		{
			throw connectionError(name, e);
		}
		finally
		{
			close(in);
			close(out);
			connection = null;
		}
		return bytesDownloaded;
	}

	private HttpURLConnection open(String name) throws IOException
	{
		if (isStopped)
		{
			throw new IOException("stopped");
		}
		HttpURLConnection current = (HttpURLConnection) new URL(url + name.replaceAll(" ", "%20")).openConnection();
		connection = current;
		current.setConnectTimeout(10000);
		current.setReadTimeout(30000);
		current.setRequestProperty("Accept-Encoding", "identity");
		int code = current.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK)
		{
			throw new IOException("HTTP " + code + " for " + url + name);
		}
		return current;
	}

	private UpdateException connectionError(String name, IOException e)
	{
		if (isStopped)
		{
			return new UpdateException(ERROR_CANCELLED, R.string.update_terminated_by_user_, "stopped while fetching " + name);
		}
		return new UpdateException(ERROR_CONNECTION, R.string.update_terminated_due_to_http_i_o_server_connectivity_error_please_try_again_, name + ": " + e.getMessage());
	}

	/**
	 * Moves a downloaded file over its database copy, copying when a rename is not possible.
	 */
	private void install(File staged, File target) throws UpdateException
	{
		target.getParentFile().mkdirs();
		if (staged.renameTo(target))
		{
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(staged);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			throw new UpdateException(ERROR_DATABASE_PATH, R.string.update_terminated_due_to_invalid_database_path_please_try_again_, target.getPath() + ": " + e.getMessage());
		}
		finally
		{
			close(in);
			close(out);
		}
	}

	/**
	 * Writes Plugins/update.txt, read by UpdateService (update time) and Schedule_Scan_BroadCast
	 * (signature number).
	 */
	private void writeUpdateFile(File database, int signatureNumber) throws UpdateException
	{
		File updateFile = new File(database, UPDATE_FILE);
		updateFile.getParentFile().mkdirs();
		FileWriter writer = null;
		try
		{
			writer = new FileWriter(updateFile);
			writer.write("Update time: " + new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy").format(new Date()) + "\n");
			writer.write("Signature number : " + signatureNumber + "\n");
		}
		catch (IOException e)
		{
			throw new UpdateException(ERROR_DATABASE_PATH, R.string.update_terminated_due_to_invalid_database_path_please_try_again_, updateFile.getPath() + ": " + e.getMessage());
		}
		finally
		{
			close(writer);
		}
	}

	private static int percentage(long done, long total)
	{
		return total > 0 ? (int) Math.min(100, done * 100 / total) : 100;
	}

	private void send(Bundle bundle)
	{
		Message msg = Message.obtain();
		msg.obj = bundle;
		handler.sendMessage(msg);
	}

	private static void close(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private static void deleteFolder(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteFolder(child);
			}
		}
		file.delete();
	}
}
