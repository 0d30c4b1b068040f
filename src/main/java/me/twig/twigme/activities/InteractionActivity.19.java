package me.twig.twigme.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.ActionButtonFormWidget;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.FormActionButtonPaymentType;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.ActionButtonFormWidgetModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {
	Activity thisActivity;
	CustomInformationDialog customFetchinLocationDialog;
	final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
	final Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>();
	final Map<String, ArrayList<View>> tableViews = new HashMap<>();
	private Map<String, View> tableCardsViews = new HashMap<>();
	private Map<String, ArrayList<String>> tableHeaderMap = new HashMap<>();
	private Map<String, TableRowAsCardDetailsModel> tableCardDetailsMap = new HashMap<>();
	private ScrollView sv;
	private static TableLayout tl;
	private LocationCaptureWidget currLocationCaptureWidget;
	InputWidgetDataSource inputWidgetDataSource;
	LocationManager mlocManager;
	ProgressDialog progressDialog;
	ActionButtonFormWidget currentPressedActionButton;
	final JSONObject jsonObject = new JSONObject();
	private String autoSavedData;
	private static HashMap<Integer, JSONObject> multipleRTEImagesDownload = new HashMap<Integer, JSONObject>();
	int numImagesUpoadDownload;


	/**
	 * If both the GPS and network providers are off, the user is offered the location settings
	 * screen with request code 932. Otherwise the current capture widget, if any, is asked for a
	 * fix.
	 */
	public void initLocationTrack() {
		boolean gps_enabled = mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		boolean network_enabled = mlocManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
		if ( !gps_enabled && !network_enabled ) {

			new AlertDialog.Builder( thisActivity )
					.setTitle( title )
					.setMessage( getApplicationContext().getResources().getString( R.string.EnsureYourGPSIsTurnedOn ) )
					.setPositiveButton( getApplicationContext().getResources().getString( R.string.ok ), new DialogInterface.OnClickListener() {
						@Override public void onClick( DialogInterface paramDialogInterface, int paramInt ) {
							paramDialogInterface.cancel();
							startActivityForResult( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ), 932 );
						}
					} )
					.setNegativeButton( getApplicationContext().getResources().getString( R.string.cancel ), new DialogInterface.OnClickListener() {
						@Override public void onClick( DialogInterface paramDialogInterface, int paramInt ) {
							paramDialogInterface.cancel();
						}
					} )
					.show()
					.setTitle( title );

		} else {
			if ( currLocationCaptureWidget != null ) {
				currLocationCaptureWidget.getCurrentLocation();
			}
		}
	}

	ProgressBar toolbar_progress_spinner;
	String title;

	private String openActionUrl, openActionMethod, openActionJsondata;

	public Map<String, View> getTableCardsViews() {
		return tableCardsViews;
	}

	public void setTableCardsViews( Map<String, View> tableCardsViews ) {
		this.tableCardsViews = tableCardsViews;
	}

	public String initiatedPaymentWithLabel;

	public void showFetchingLocationPopup() {
		customFetchinLocationDialog = new CustomInformationDialog( this, "<center><strong><br>" + getString( R.string.fetching_current_location ) + "</strong></center>" );
		customFetchinLocationDialog.setCancelable( true );
		WindowManager.LayoutParams lWindowParams = customFetchinLocationDialog.getWindow().getAttributes();
		lWindowParams.dimAmount = 0.75f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		customFetchinLocationDialog.getWindow().setAttributes( lWindowParams );
		customFetchinLocationDialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		customFetchinLocationDialog.show();
	}

	/**
	 * The form is submitted whether or not the fetching dialog was still showing.
	 */
	public void dismissFetchingLocationDialogAndSubmitForm() {
		if ( customFetchinLocationDialog != null && customFetchinLocationDialog.isShowing() )
			customFetchinLocationDialog.dismiss();
		submitAction( false, false );
	}

	private HashMap<Integer, JSONObject> autoCompleteTextViewMapping, multiAutoCompleteTextViewMapping;


	/**
	 * Each constructor sets only its own view, so the getters for the other views return null. The
	 * balance and total flags default to false and the column index to 0.
	 */
	public abstract class MyTextWatcher implements TextWatcher {
		private ContactsCompletionView mcontactsCompletionView;
		private CustomAutoCompleteTextView mCustomAutoCompleteTextView;
		private CustomEditText mCustomEditText;
		private boolean mShowBalance = false;
		private boolean mShowTotal = false;
		private int mBalanceColumnIndex = 0;

		public MyTextWatcher( ContactsCompletionView mcontactsCompletionView ) {
			this.mcontactsCompletionView = mcontactsCompletionView;
		}

		public MyTextWatcher( CustomAutoCompleteTextView mCustomAutoCompleteTextView ) {
			this.mCustomAutoCompleteTextView = mCustomAutoCompleteTextView;
		}

		public MyTextWatcher( CustomEditText mCustomEditText, boolean mShowBalance, boolean mShowTotal, int balanceColumnIndex ) {
			this.mCustomEditText = mCustomEditText;
			this.mShowBalance = mShowBalance;
			this.mShowTotal = mShowTotal;
			this.mBalanceColumnIndex = balanceColumnIndex;
		}

		public int getBalanceColumnIndex() {
			return this.mBalanceColumnIndex;
		}

		public boolean isShowBalance() {
			return this.mShowBalance;
		}

		public boolean isShowTotal() {
			return this.mShowTotal;
		}

		public CustomAutoCompleteTextView getParentView() {
			return this.mCustomAutoCompleteTextView;
		}

		public ContactsCompletionView getContactsCompletionParentView() {
			return this.mcontactsCompletionView;
		}

		public CustomEditText getmCustomEditText() {
			return this.mCustomEditText;
		}


	}

	public class DownloadRTEImageFileFromUrl extends AsyncTask<String, String, String> {
		boolean success = false;
		Activity parentActivity;

		public DownloadRTEImageFileFromUrl( Activity activity ) {
			this.parentActivity = activity;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The counter restarts at zero for each run. The dialog's maximum is the number of
			// images queued when the run starts.
			numImagesUpoadDownload = 0;
			progressDialog = new ProgressDialog( parentActivity );
			progressDialog.setTitle( "Downloading Images" );
			progressDialog.setMessage( "Please wait..." );
			progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			progressDialog.setIndeterminate( false );
			progressDialog.setProgress( numImagesUpoadDownload );
			progressDialog.setMax( multipleRTEImagesDownload.size() );
			progressDialog.setCanceledOnTouchOutside( false );
			// The user cannot dismiss this dialog. It closes only in onPostExecute, after the loop
			// has ended or failed.
			progressDialog.setCancelable( false );
			progressDialog.show();
		}

		@Override
		protected String doInBackground( String... f_url ) {
			int count;
			HttpURLConnection con = null;
			// This reads keys 0 to size()-1, so the map must hold consecutive integer keys
			// starting at 0. A missing key gives a null object, the catch below ends the whole
			// run, and the error toast is shown.
			for ( int i = 0; i < multipleRTEImagesDownload.size(); i++ ) {
				try {
					JSONObject mediaObject = multipleRTEImagesDownload.get( i );
					String media_remote_path = mediaObject.getString( "media_remote_path" );
					URL url = new URL( media_remote_path );
					con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout( 30 * 1000 );
					con.connect();

					con.getContentLength();

					InputStream input = new BufferedInputStream( url.openStream(), 8192 );
					File OLIJWorkerDir = Environment.getExternalStorageDirectory();
					final String packageName = getApplicationContext().getPackageName();
					// This has the same images/RTETemp layout under the app's files folder that
					// DeleteAppTempImagesFile deletes.
					final String picDirectory = "Android" + File.separator + "data" + File.separator + packageName + File.separator + "files" + File.separator + "images" + File.separator + "RTETemp";
					File inventoryDirPath = new File( OLIJWorkerDir.getAbsolutePath() + File.separator + picDirectory );
					// mkdirs also returns false when the folder already exists, so this is only
					// logged and writing goes ahead.
					if ( !inventoryDirPath.mkdirs() ) {
						Log.i( "TwigMe", "Unable to create directory. Either it exists or no SD card or no permissions." );
					}
					final String fileExtension = Utils.getFileExtensionFromUrl( media_remote_path );
					// The name is a random number in 0..2147483647, an underscore, the current
					// time in milliseconds and the URL's extension, for example
					// "83421_1700000000123.png". Two images in one run would only collide if both
					// parts matched.
					final String fileName = Long.toString( Math.round( Math.random() * 2147483647 ) ) + "_" + Calendar.getInstance().getTimeInMillis() + "." + fileExtension;
					final File imageFile = new File( inventoryDirPath, fileName );
					OutputStream output = new FileOutputStream( imageFile );
					byte data[] = new byte[1024];

					while ( ( count = input.read( data ) ) != -1 ) {
						output.write( data, 0, count );
					}

					// flushing output
					output.flush();

					// closing streams
					output.close();
					input.close();

					numImagesUpoadDownload++;

					// updating progress bar
					publishProgress( "" + numImagesUpoadDownload );
					mediaObject.put( "media_local_path", imageFile.getAbsoluteFile() );
					// The object gains media_local_path and is stored back under the same key.
					// serachAndReplaceRTERmotePath runs only after every entry has been updated.
					multipleRTEImagesDownload.put( i, mediaObject );
					// This is set per image, so after the loop it is true only if every image was
					// saved. An empty map skips the loop, leaves it false and ends in the error
					// toast.
					success = true;
				} catch ( Exception e ) {
					e.printStackTrace();
					success = false;
					return null;
				} finally {
					// This runs even when the catch returns early, so each image's connection is
					// released.
					if ( con != null )
						con.disconnect();
				}
			}
			return null;
		}

		protected void onProgressUpdate( String... progress ) {
			progressDialog.setProgress( numImagesUpoadDownload );
		}

		@Override
		protected void onPostExecute( String file_url ) {
			progressDialog.dismiss();
			if ( success ) {
				InteractionActivity.serachAndReplaceRTERmotePath();
			} else {
				Utils.showToast( parentActivity, "Error in downloading file(s). Go back and come to this screen again!" );
			}
		}

	}

	/**
	 * This removes the images/RTETemp folder under the app's external files folder, which is where
	 * the downloaded images are written.
	 */
	class DeleteAppTempImagesFile extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground( String... f_url ) {
			File dir = new File( getApplicationContext().getExternalFilesDir( null ).getAbsolutePath() + File.separator, "images" + File.separator + "RTETemp" );
			InteractionActivity.deleteDirectory( dir );
			return null;
		}

		protected void onProgressUpdate( String... progress ) {
		}

		@Override
		protected void onPostExecute( String file_url ) {
		}

	}


	private void refetchAndShowSameForm( String formId ) {
		showScanProgress( true );
		final Activity parentActivity = this;
		String url = openActionUrl;
		String method = openActionMethod;
		String jsonData = openActionJsondata;
		// A newly created form is reopened through its edit URL
		if ( formId != null && inputWidgetDataSource.getTitle() != null && inputWidgetDataSource.getTitle().equals( "New" ) ) {
			url = TwigmeAPI.MASTER_FORM_SUBMISSIONS_EDIT_URL.replace( "###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID ).replace( "###FORM_ID###", formId );
			method = "GET";
			jsonData = null;
		}

		TwigmeAPI.fetch( parentActivity, url, method, jsonData, false, new TwigmeAPI.IAPICallback() {
			@Override
			public void success( TwigmeAPI.CallResult result ) {

				if ( formId != null && inputWidgetDataSource.getTitle() != null && inputWidgetDataSource.getTitle().equals( "New" ) ) {
					openActionUrl = TwigmeAPI.MASTER_FORM_SUBMISSIONS_EDIT_URL.replace( "###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID );
					openActionUrl = openActionUrl.replace( "###FORM_ID###", formId );
					openActionMethod = "GET";
					openActionJsondata = null;
				}

				try {
					String responseString = result.getResponseText();
					JSONObject responseJSON = new JSONObject( responseString );

					if ( responseJSON.has( "data" ) ) {
						JSONObject data = responseJSON.getJSONObject( "data" );
						if ( data.has( "ondemand_action" ) ) {
							Gson gson = new Gson();
							InputWidgetDataSource[] widgetSources = gson.fromJson( data.getString( "ondemand_action" ), InputWidgetDataSource[].class );
							if ( widgetSources != null && widgetSources.length > 0 ) {
								inputWidgetDataSource = widgetSources[ 0 ];

								// Every map that refers to the old widgets is emptied before the
								// rebuild so that no lookup returns a view from the replaced form.
								// The two autocomplete maps must already be non-null here.
								viewWidgetPropertiesMap.clear();
								widgetToWidgetPropertiesMap.clear();
								tableViews.clear();
								tableCardsViews.clear();
								tableHeaderMap.clear();
								tableCardDetailsMap.clear();
								autoCompleteTextViewMapping.clear();
								multiAutoCompleteTextViewMapping.clear();
								autoSavedData = null;
							
								// tl is static, so a new TableLayout is created for this activity
								// and put in the emptied scroll view before the widgets are
								// generated.
								sv.removeAllViews();
								tl = new TableLayout( InteractionActivity.this );
								sv.addView( tl );
								generateAndAddwidgetsOnScreen( inputWidgetDataSource );
								
								// A payment started before the refetch resumes on the rebuilt
								// form's button with the same label. The label is cleared first so
								// the payment is handled only once. That view must be an
								// ActionButtonFormWidget.
								if ( initiatedPaymentWithLabel != null ) {
									View paymentActionButton = getViewFromProperty( "label", initiatedPaymentWithLabel, true );
									initiatedPaymentWithLabel = null;
									new FormActionButtonPaymentType( InteractionActivity.this, (ActionButtonFormWidget) paymentActionButton ).handlePaymentActionType();
								}
							}
						}
					}

					// The spinner is hidden here only when parsing and the rebuild finish without
					// an exception.
					showScanProgress( false );
				} catch ( Exception ex ) {
					ex.printStackTrace();
					Utils.showToast( parentActivity, null );
				}
			}

			@Override
			public void failure( TwigmeAPI.CallResult result ) {
				showScanProgress( false );
				Utils.showToast( parentActivity, getString( R.string.errorInReopeningScreen ) );
			}
		} );
	}

	public void showToolBarProgressBar( boolean show ) {
		if ( show ) {
			toolbar_progress_spinner.setVisibility( View.VISIBLE );
		} else {
			toolbar_progress_spinner.setVisibility( View.GONE );
		}
	}

	/**
	 * A null model, a null type and an unknown type each show their own toast and do nothing else.
	 */
	private void handleActionButtonClick( ActionButtonFormWidget parentActionButton, ActionButtonFormWidgetModel actionButton ) {

		if ( actionButton == null ) {

			Utils.showToast( this, getString( R.string.invalidActionButtonConfig ) );
			return;
		}
		if ( actionButton.getType() == null )
			Utils.showToast( this, getString( R.string.invalidActionType ) );
		else {
			switch ( actionButton.getType() ) {
				case "UPDATE":
					handleUpdateActionType( parentActionButton );
					break;

				case "PAYMENT":
					FormActionButtonPaymentType mPaymentHelper = new FormActionButtonPaymentType( this, parentActionButton );
					mPaymentHelper.submitAndRefetchFormAndProceedPayment();
					break;

				default:
					Utils.showToast( this, getString( R.string.unknownActionTypeName ) );
			}
		}

	}

	private void handleUpdateActionType( ActionButtonFormWidget actionButton ) {
		// This holds the pressed button only while its submit runs and is cleared afterwards.
		currentPressedActionButton = actionButton;
		// This Action button represents submit of the screen

		if ( actionButton.getActionButtonFormWidgetModel().isSubmitButton() ) {
			submitAction( false, false );
		} else {
			// The button reads true only while this submit runs, so only this submission records
			// the button as pressed.
			actionButton.setWidgetValue( true );
			submitAction( false, true );
			// Reset the value of actionButton
			actionButton.setWidgetValue( false );
		}
		currentPressedActionButton = null;
	}

	/**
	 * This returns the collected input as a JSON string. It returns null when nothing is collected
	 * or collection throws.
	 */
	public String autoSaveData() {
		try {
			JSONObject input_dataJsonObject = getAllInputValues( true );
			return ( input_dataJsonObject != null ) ? input_dataJsonObject.toString() : null;
		} catch ( Exception ex ) {
			ex.printStackTrace();
			Log.e( "TwigMe", "Auto saved failed" );
		}
		return null;
	}
}
