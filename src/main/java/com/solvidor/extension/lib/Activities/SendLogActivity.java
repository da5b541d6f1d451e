/*
 * Collects the device logcat and the app logger's zipped files and hands them to an email chooser.
 * onCreate builds the ACTION_SEND_MULTIPLE intent, subject and header text, then calls
 * collectAndSendLog. That method empties the log directory and starts LogCollectTask with the
 * logcat arguments. The task shows a wait dialog and writes the header plus logcat -d output into
 * a zip in the background. Back on the main thread, it attaches the files that exist, opens the
 * chooser, clears logcat and finishes. The constants at the end of the class select the dialogs
 * built in onCreateDialog.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;

import com.solvidor.infrastructure.i18n.IVStringTable;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.VAsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import account.AccountManager;
import settings.AppSettings;
import app.resources.BuildInfoHelper;
import app.resources.DrawableIds;
import app.resources.UiResourceIds;
import dialog.CustomAlertDialog;

/*
 * Collects the logcat output and the app's log files and lets the user
 * send them as email attachments.
 */
public class SendLogActivity extends Activity {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private IVStringTable stringTable;
	private Intent shareIntent;
	private LogCollectTask collectTask;
	private String zipFileName;
	private String logFormat;
	private String logBuffer;
	private String logPath;
	private String[] logcatFilters;
	private String logHeader;
	private boolean dialogPending;

	final int maxLogSize = 500000;

	/**
	 * Deletes the files directly inside path. If the directory is missing, listFiles returns null
	 * and the method does nothing.
	 */
	private static void deleteFilesIn(final String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (final File file : files) {
				if (file != null) {
					file.delete();
				}
			}
		}
	}

	void cancelCollectTask() {
		// Only a task that is still running is cancelled and dropped; a task that is pending or
		// finished is left in place.
		if (collectTask != null && collectTask.getStatus() == AsyncTask.Status.RUNNING) {
			collectTask.cancel(true);
			collectTask = null;
		}
	}

	/**
	 * Runs logcat -c so the next collection starts from an empty buffer. If the command cannot
	 * start, the error dialog appears, and its OK finishes the activity.
	 */
	void clearLogcat() {
		final ArrayList<String> clearCommand = new ArrayList<String>();
		clearCommand.add("logcat");
		clearCommand.add("-c");
		try {
			Runtime.getRuntime().exec(
					clearCommand.toArray(new String[0]));
		} catch (final IOException e) {
			Logger.get().error(e.getMessage());
            showDialog(DIALOG_ERROR_COLLECTING_LOG);
		}
	}

	/**
	 * Example: with logFormat "time" and no buffer or filters, the parameters are [-v, time].
	 * collectLog adds logcat -d in front of them.
	 */
	void collectAndSendLog() {
		Logger.get().debug("SendLogActivity.collectAndSendLog");
		// delete all existing files:
		deleteFilesIn(logPath);

		final ArrayList<String> collectParams = new ArrayList<String>();

		if (logFormat != null) {
			collectParams.add("-v");
			collectParams.add(logFormat);
		}

		if (logBuffer != null) {
			collectParams.add("-b");
			collectParams.add(logBuffer);
		}

		if (logcatFilters != null) {
			for (final String filter : logcatFilters) {
				collectParams.add(filter);
			}
		}

		collectTask = new LogCollectTask();
		// The list is passed as the only array element and is read back as collectParams[0] in
		// collectLog.
		collectTask.executeUsingPool(new ArrayList[] { collectParams });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.get().debug("SendLogActivity.onCreate");

		// The zip and the cleanup in collectAndSendLog both use this directory under the app's
		// external files folder.
		logPath = getExternalFilesDir(null) + "/Telco/logs/";
		Logger.get().debug("SendLogActivity:onCreate logPath=" + logPath);

		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		stringTable = Stringer.get();

		shareIntent = null;

		final AccountManager accountManager = AccountManager.getInstance();

		if (shareIntent == null) {
			dialogPending = false;
			// The current time in milliseconds names the zip and is repeated in the subject line.
			zipFileName = Long.toString(new Date().getTime()) + ".zip";

			String userName = accountManager.getSipData().getUserId();

			final String subject = "Android " + userName + " " + zipFileName;

			shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.setType("plain/text");
			shareIntent.putExtra(
					Intent.EXTRA_EMAIL,
					new String[] { "logs@company.example;support@company.example" });
			// The intent carries a read grant for the attached stream URIs.
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
					Intent.FLAG_ACTIVITY_NEW_TASK);

			// The header is written as the first lines of the zipped log and identifies the
			// account, app build and device.
			logHeader = "Telco user = " + accountManager.getSipData().getUserId() + "\n" +
					"App Version = " + AppSettings.getInstance().getAppVersion() + "\n" +
					"App Internal Version = " + BuildInfoHelper.getInternalVersion(SendLogActivity.this) + "\n" +
					"Phone Number = " + accountManager.getMobileNumberE164Digits() + "\n" +
					"Phone Number E164 = " + accountManager.getMobileNumberE164() + "\n" +
					"Model = " + Build.MODEL + "\n" +
					"Version " + Build.VERSION.RELEASE + "\n" +
					"Build Display " + Build.DISPLAY;

			// -v format of output; default is "brief"
			logFormat = ("time");
		}

		// With no confirmation pending, collection starts at once.
		if (dialogPending) {
			showDialog(DIALOG_CONFIRM_SEND_LOG);
		} else {
			collectAndSendLog();
		}
	}

	/**
	 * Each id gives a message plus buttons. The error and confirm dialogs cannot be cancelled, and
	 * cancelling the wait dialog goes through onBackPressed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		CustomAlertDialog dialog = new CustomAlertDialog(this,
				UiResourceIds.solvidor_dialog);

		switch (id) {
		case DIALOG_ERROR_COLLECTING_LOG:
			dialog.setMessage("Error Collecting Log")
					.setPositiveButton("OK", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}).setCancelable(false);
			break;

		case DIALOG_CONFIRM_SEND_LOG:
			dialog.setMessage("Confirm Send Message")
					.setPositiveButton("OK", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							collectAndSendLog();
						}
					})
					.setNegativeButton("Cancel", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}).setCancelable(false);
			break;

		case DIALOG_NO_SD_CARD:
			dialog.setMessage(stringTable.getString("no sd card"))
					.setPositiveButton("OK", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This path sends the share intent without adding any attachment
							// itself.
							startActivity(Intent.createChooser(shareIntent,
									"Choice App to send email:"));
							clearLogcat();
							finish();
						}
					}).setCancelable(false);
			break;

		case DIALOG_PLEASE_WAIT:
			dialog.setSpinnerVisible(true)
					.setSpinnerImages(DrawableIds.spinner_1,
							DrawableIds.spinner_2)
					.setMessage(stringTable.getString("LOADING_MESSAGE"));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					onBackPressed();
				}
			});
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		// cancel our collect task
		cancelCollectTask();
		super.onDestroy();
	}

	/*
	 * This asynchronous task writes the logcat output into a zip file and
	 * then sends it.
	 */
	private class LogCollectTask extends VAsyncTask {

		@Override
		protected Object doInBackground(Object[] collectParams) {
			// The varargs array arrives as Object[] and is cast back to the ArrayList array that
			// collectAndSendLog passed in.
			return collectLog((ArrayList[]) collectParams);
		}

		@Override
		protected void onPostExecute(Object result) {
			sendLog((File) result);
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PLEASE_WAIT);
		}

		/**
		 * Returns the target file even when writing fails, so sendLog decides by whether the file
		 * exists. An IOException after the stream opens can leave a partial zip behind.
		 */
		protected File collectLog(ArrayList... collectParams) {
			PrintWriter pipe;
			File logOutputFile;

			Logger.get().debug("SendLogActivity.CollectLogTask.doInBackground");

			final File logPathDir = new File(logPath);
			// A failed mkdirs is only logged; the FileOutputStream then throws, and the catch
			// below handles it.
			logPathDir.mkdirs();
			if (!logPathDir.exists()) {
				Logger.get().warn("Failed to create the log path: " + logPathDir.toString());
			}
			logOutputFile = new File(logPath, zipFileName);

			try {
				// Save the current logcat into a file
				ZipOutputStream zipOut = new ZipOutputStream(
						new BufferedOutputStream(new FileOutputStream(
								logOutputFile)));
				// A single entry named log holds the header followed by every logcat line.
				zipOut.putNextEntry(new ZipEntry("log"));
				pipe = new PrintWriter(zipOut);
				pipe.println(logHeader);
				final ArrayList<String> logageParams = new ArrayList<>();
				logageParams.add("logcat");
				logageParams.add("-d");
				ArrayList<String> cparams = null;
				if (collectParams != null && collectParams.length > 0) {
					cparams = collectParams[0];
				}
				if (cparams != null) {
					logageParams.addAll(cparams);
				}

				// logcat -d dumps the current buffer and exits, so readLine returns null at the
				// end of the stream and the loop stops.
				Process logcatProcess = Runtime.getRuntime().exec(
						logageParams.toArray(new String[0]));
				BufferedReader logcatReader = new BufferedReader(
						new InputStreamReader(
								logcatProcess.getInputStream()));
				String lineBuffer;
				while ((lineBuffer = logcatReader.readLine()) != null) {
					pipe.println(lineBuffer);
				}
				// Closing the writer also closes the zip stream underneath, which finishes the
				// entry and writes the archive directory.
				pipe.close();
				zipOut.close();
			} catch (IOException e) {
				Logger.get().error(
						"CollectLogTask.doInBackground failed " + e.toString());
				e.printStackTrace();
			}

			return logOutputFile;
		}

		/**
		 * Runs on the main thread from onPostExecute. It attaches the logcat zip and the logger's
		 * zipped files, each only if it exists. If neither exists, it swaps the wait dialog for
		 * the error dialog and returns; otherwise it opens the chooser.
		 */
		protected void sendLog(final File logOutputFile) {
			ArrayList<Uri> sendAttachments = new ArrayList<Uri>();

			if (!logOutputFile.exists()) {
				Logger.get().warn("logcat output file: " + logOutputFile.toString() + " is missing");
			} else {
				sendAttachments.add(Uri.fromFile(logOutputFile));
			}

			final File rodebugFile = Logger.get().getZippedLogFiles();
			if (!rodebugFile.exists()) {
				Logger.get().warn("Zipped log files: " + rodebugFile.toString() + " is missing");
			} else {
				sendAttachments.add(Uri.fromFile(rodebugFile));
			}

			if (sendAttachments.size() == 0) {
				Logger.get().error("All log files are missing, aborting the send log process");
				removeDialog(DIALOG_PLEASE_WAIT);
				showDialog(DIALOG_ERROR_COLLECTING_LOG);
				return;
			}

			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendAttachments);

			startActivity(Intent.createChooser(shareIntent, "Choose App to send email:"));
			// Logcat is cleared only after the chooser starts, because the zip already holds the
			// collected lines.
			clearLogcat();

			// remove dialogs
			removeDialog(DIALOG_PLEASE_WAIT);
			removeDialog(DIALOG_CONFIRM_SEND_LOG);
			finish();
		}
	}

	/**
	 * These ids are passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_CONFIRM_SEND_LOG = 0;
	private static final int DIALOG_PLEASE_WAIT = 1;
	private static final int DIALOG_ERROR_COLLECTING_LOG = 2;
	private static final int DIALOG_NO_SD_CARD = 3;
}
