/*
 * Runs the main tabbed screen: a recent-calls list, a dialer, a rates or voicemail tab, and a
 * settings tab. Dialer key presses look up the typed number in the contacts provider and keep the
 * matched name and lookup key in fields that the context menu and call placement read. Recents
 * refresh through a RecentCallsManager observer and local broadcasts, and both post to a
 * main-thread handler that updates the list and the tab badge. Permission requests go out with
 * request codes 2, 4, 5 and 61, and onRequestPermissionsResult dispatches on those codes. Dialog
 * ids 7 to 12 are built in onCreateDialog.
 */
package com.solvidor.extension.lib.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solvidor.Shared.UI.AutoResizeTextView;
import com.solvidor.Shared.UI.Dialer;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.extension.lib.RecentCalls;
import com.solvidor.extension.lib.VoXIP.VoXIPReceiver;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Permissions;
import com.solvidor.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import account.AccountManager;
import app.core.AnalyticsTracker;
import app.blocking.BlockedNumbersManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calls.CallSession;
import app.calls.RecentCallsManager;
import dialog.CustomAlertDialog;
import app.calls2.FlowControlProvider;
import app.resources.AccessTokenManager;
import app.resources.AnimationResources;
import app.resources.ContactLookup;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.NotificationHelper;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import settings.AppSettings;
import app.ui.image.TabView;
import app.call.VoXIPAPIProxy;

public class Main extends TabActivity
{
	/**
	 * Account singleton. onCreate reads its session and migration state, and onStart checks that
	 * the account is registered.
	 */
	private AccountManager appConfig;
	protected TabHost tabHost;
	protected Dialer dialer;
	private RecentCalls recentCalls;
	private ClipboardManager clipboardManager; 
	/**
	 * Read once from Stringer in onCreate and used as prefixes for the number-row context menu
	 * items.
	 */
	private String copyLabel, pasteLabel, createContactLabel, editContactLabel;
	private InputMethodManager inputMethodManager;
	private AppSettings appPrefs;
	private RecentCallsManager callManager;
	private Handler handler;
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts only reload the list while
	 * the screen is in the foreground.
	 */
	private RecentsReceiver recentsReceiver = new RecentsReceiver();
	/**
	 * Set from the contact picker result and passed to makeCall. onCallClicked drops it when the
	 * typed number no longer equals the picked number.
	 */
	private ContactLookup.ContactDetails pendingContact = null;
	/**
	 * Written by lookupContact and by the picker result. An empty contactName means no match, and
	 * the edit-contact menu item is offered only while it is non-empty.
	 */
	private String contactName = "", contactLookupKey = "";
	private View permissionLayout;
	
	// Column names to query contacts
	private String[] contactQueryColumns = { Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, PhoneLookup.NUMBER };
	/**
	 * Holds the previously selected tab. The tab listener overwrites it only after onTabSwitched
	 * runs, so onTabSwitched can detect a move away from Recent.
	 */
	private String currentTabId = "";
	/**
	 * Assigned in createTabSpecs. The posted runnables check it for null because they may run
	 * before it is set or while the activity is finishing.
	 */
	private TabView recentsTab = null;
	/**
	 * Registered statically in onCreate and removed in onDestroy. The work is posted to the
	 * handler created in onCreate, so the badge and list are updated on that handler's looper.
	 */
	private DataSetObserver recentsObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			super.onChanged();
			// The handler is null until onCreate creates it, and changes reported before then are
			// dropped.
			if( handler != null )
			{
				handler.post( new Runnable()
				{
					public void run()
					{
						if( !isFinishing() && recentsTab != null )
						{
							recentsTab.setBadgeCount( AppSettings.getInstance().getBadgeCount() );
							recentCalls.reloadRecents();
						}
					}
				} );
			}
		}
	};
	/**
	 * Registered locally in onCreate for ACTION_DIAL with the tel scheme. For data "tel:5551234",
	 * getSchemeSpecificPart yields "5551234", which is put in the dialer and looked up. Because
	 * the filter requires a tel scheme, matching intents always carry data.
	 */
	private BroadcastReceiver dialReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			tabHost.setCurrentTabByTag( "Dialer" );
			String number = intent.getData().getSchemeSpecificPart();
			if( !StringUtils.isNullOrEmpty( number ) )
			{
				dialer.setCurrentNumber( number );
				lookupContact( number );
			}
		}
	};
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		AnalyticsTracker.getInstance().sendScreenView( getLocalClassName() );
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		// If inflation throws, the stack trace is printed and setup continues.
		try
		{
			setContentView( LayoutIds.main );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		appConfig = AccountManager.getInstance();

		// Initialize the TabHost
		tabHost = getTabHost();
		handler = new Handler();
		// Tabs are added in the order Recent, Dialer, Rates or Voice Mail, then Settings. Index 0
		// is therefore Recent and index 1 is Dialer, which setCurrentTab(1) and the "tab" extra
		// rely on.
		for( TabSpec spec : createTabSpecs() )
		{
			tabHost.addTab( spec );
		}

		dialer = ( Dialer )findViewById( ViewIds.main_dialer );
		dialer.setButtonVisibility( true, true, true, true );
		dialer.setOnKeyPress( dialerListener );
		dialer.setLabels( "US", 1, Stringer.get( "CALL_BUTTON" ), Stringer.get( "INCALL_KEYPAD_HIDE" ), Stringer.get( "INCALL_KEYPAD_BUTTON_END_CALL" ) );
		// Registering the number row lets onCreateContextMenu add the copy, paste, create and edit
		// items on a long press.
		registerForContextMenu(dialer.getNumberRow());
		
		recentCalls = ( RecentCalls )findViewById( ViewIds.main_recent_calls );
		// Maps list events to managed dialogs: 7 is the clear-all confirmation, 10 is the loading
		// spinner and 11 is the feature-disabled notice.
		recentCalls.setRecentCallbacks( new RecentCalls.RecentCallsListener()
		{
			@Override
			public void onDataChanged()
			{
				showDialog( 7 );
			}

			@Override
			public void onNumberSelected( String number )
			{
				tabHost.setCurrentTabByTag( "Dialer" );
				dialer.setCurrentNumber( number );
				lookupContact( number );
				// The focus event lets an active screen reader announce the number that was just
				// placed in the dialer.
				dialer.getNumberRow().sendAccessibilityEvent( AccessibilityEvent.TYPE_VIEW_FOCUSED );
			}

			@Override
			public void setLoading( boolean value )
			{
				if( value )
				{
					showDialog( 10 );
				}
				else
				{
					// removeDialog, not dismiss, so that onCreateDialog builds dialog 10 again the
					// next time it is shown.
					removeDialog( 10 );
				}
			}

			@Override
			public void onClearRequested()
			{
				showDialog( 11 );
			}
		} );
		recentCalls.setEmptyText( Stringer.get( "RECENTS_EMPTY" ) );
		
		clipboardManager = ( ClipboardManager )getSystemService( CLIPBOARD_SERVICE );
		copyLabel = Stringer.get( "DIALER_COPY" );
		pasteLabel = Stringer.get( "DIALER_PASTE" );
		createContactLabel = Stringer.get("DIALER_CREATE_CONTACT");
		editContactLabel = Stringer.get("DIALER_EDIT_CONTACT");
		inputMethodManager = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
		// Inside the listener, onTabSwitched runs before currentTabId is updated, so it still sees
		// the old tab. The new tab id is then broadcast locally as "ACTION_TAB_CHANGED".
		tabHost.setOnTabChangedListener( new OnTabChangeListener()
		{
			@Override
			public void onTabChanged( String tabId )
			{
				AnalyticsTracker.getInstance().sendScreenView( getLocalClassName() + "." + tabId );
				onTabSwitched( tabId );
				inputMethodManager.hideSoftInputFromWindow( tabHost.getWindowToken(), 0);
				
				currentTabId = tabId;
				
				Intent tabChangeIntent = new Intent( "ACTION_TAB_CHANGED" );
				tabChangeIntent.putExtra( "extra_tab_id", tabId );
				LocalBroadcastManager.getInstance( Main.this ).sendBroadcast( tabChangeIntent );
			}
		} );
		// The listener is already attached, so selecting the Dialer tab here runs onTabChanged.
		// For the Dialer tab, onTabSwitched only detaches the blocked-numbers listener;
		// currentTabId is still empty, so no badge clearing happens.
		tabHost.setCurrentTab( 1 );

		appPrefs = AppSettings.getInstance();
		callManager = RecentCallsManager.getInstance( this );
		// Static registration, paired with unregisterObserver in onDestroy.
		RecentCallsManager.registerObserver( recentsObserver );

		// Ask for the password when a logged-in account has no voice number
		if( StringUtils.isNullOrEmpty( appConfig.getSessionId() ) && appConfig.isMigrationCompleted() )
		{
			// Dialog 9 cannot be cancelled, and its button opens AccountValidation.
			showDialog( 9 );
		}

		pendingContact = null;
		showFirstRunPermissionDialog();
		final AccessibilityManager accessibilityManager = ( AccessibilityManager )getSystemService( Context.ACCESSIBILITY_SERVICE );
		// The tour and the what's-new screen are launched only when touch exploration is off.
		boolean talkBackIsEnabled = accessibilityManager.isTouchExplorationEnabled();
		if( !talkBackIsEnabled)
		{
			if( appPrefs.shouldShowTour() )
			{
				Tour.launch( this, true );
				appPrefs.setTourShown( false );
			}
			else if( appPrefs.shouldShowWhatsNew() && app.galvedor.BlockedNumbersManager.getInstance().isFeatureAllowed() )
			{
				WhatsNewActivity.start( this );
				AppSettings.getInstance().setWhatsNewShown( false );
			}
		}

		permissionLayout =  findViewById( ViewIds.main_permission_layout );
		Button requestBtn = ( Button )findViewById(ViewIds.main_permission_request_allow);
		requestBtn.setText(Stringer.get("TURN_ON"));
		requestBtn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The "Turn on" banner button asks for call, audio and contacts access, plus
				// READ_PHONE_STATE on API 31+ and POST_NOTIFICATIONS on API 33+. It uses request
				// code 5, whose result starts VoXIP once the required permissions are held.
				ArrayList<String> hardDenyPermissions = new ArrayList<>(Arrays.asList(
						Manifest.permission.CALL_PHONE,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.READ_CONTACTS));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					hardDenyPermissions.add(Manifest.permission.READ_PHONE_STATE);
				}
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					hardDenyPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
				}
				String[] permissions = hardDenyPermissions.toArray(new String[0]);
				requestPermissionsOrWarn(permissions, 5);
			}
		} );
		TextView permissionRequestMessage = ( TextView )findViewById( ViewIds.main_permission_request_message );
		// On API 31+ with CALL_PHONE granted and READ_PHONE_STATE reported as hard-denied, it asks
		// for READ_PHONE_STATE directly with code 5. The banner text is set only if that call
		// returns false. In every other case the text is set at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& Permissions.hasPermission(this, new String[]{Manifest.permission.CALL_PHONE})
				&& Permissions.isHardDeny(this, Manifest.permission.READ_PHONE_STATE))
		{
			if (!Permissions.requestPermission(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 5))
			{
				permissionRequestMessage.setText(Stringer.get("MAIN_NO_PERMISSION_LAYOUT"));
			}
		}
		else
		{
			permissionRequestMessage.setText(Stringer.get("MAIN_NO_PERMISSION_LAYOUT"));
		}

		IntentFilter dialFilter = new IntentFilter( Intent.ACTION_DIAL );
		dialFilter.addDataScheme( "tel" );
		LocalBroadcastManager.getInstance( this ).registerReceiver( dialReceiver, dialFilter );

		ensureSetup();
		// Handles the launching intent with isNew false. Later intents arrive through onNewIntent
		// with isNew true.
		processIntent( false, getIntent() );
	}

	private void ensureSetup() { }

	/**
	 * Request code 0 is handled in onActivityResult, which fills the dialer from the picked phone
	 * row.
	 */
	private void launchContactPicker()
	{
		Intent pickContact = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
		startActivityForResult(pickContact, 0);
	}

	/**
	 * Needs CALL_PHONE, and on API 31+ also READ_PHONE_STATE. With both granted, the number goes
	 * straight to handlePushIncomingCall. Otherwise they are requested with code 61, whose handler
	 * reads "extra_call_id" from the current intent again.
	 */
	private void placeCallWithPermission(String number)
	{
		ArrayList<String> permissionsList = new ArrayList<>(Collections.singletonList(Manifest.permission.CALL_PHONE));
		// API 31 and later also need the phone state permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			permissionsList.add(Manifest.permission.READ_PHONE_STATE);
		}
		String[] permissions = permissionsList.toArray(new String[0]);
		if (Permissions.hasPermission(this, permissions))
		{
			handlePushIncomingCall(number);
		}
		else{
			requestPermissionsOrWarn( permissions, 61 );
		}
	}

	private void clearRecentsBadge()
	{
		// Posts work only when a badge count exists. The runnable zeroes the stored count and the
		// tab badge, then cancels the missed-call notification; an exception there is only logged.
		if( handler != null && AppSettings.getInstance().getBadgeCount() > 0 )
		{
			handler.post( new Runnable()
			{
				public void run()
				{
					if( !isFinishing() && recentsTab != null )
					{
						try
						{
							AppSettings.getInstance().setBadgeCount( 0 );
							recentsTab.setBadgeCount( 0 );
							NotificationHelper.cancelMissedCallNotification( Main.this );
						}
						catch( Exception ex )
						{
							Logger.get().error( "Exception in clearRecentsBadge" );
						}
					}
				}
			} );
		}
	}

	/**
	 * Stops the VoXIP service, resets the receiver, opens Overview and finishes. The context must
	 * be an Activity, or the cast throws ClassCastException.
	 */
	public static void finishApp(Context context)
	{
		Logger.get().debug("Main:finishApp() from " + context.getClass());

		VoXIPAPIProxy.getInstance().stopService();
		VoXIPReceiver.reset();

		Overview.startWithOptions( context, true, true, false );
		((Activity)context).finish();
	}

	/**
	 * Stops VoXIP like finishApp, but restarts the flow at SplashScreen instead of Overview. The
	 * context must be an Activity.
	 */
	public static void restartApp(Context context )
	{
		VoXIPAPIProxy.getInstance().stopService();
		VoXIPReceiver.reset();

		Activity activity = ( Activity )context;
		activity.finish();
		activity.startActivity( new Intent(context, SplashScreen.class) );
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Storing the new intent means the code-61 permission handler, which calls getIntent, sees
		// the extras of the latest notification.
		setIntent( intent );
		processIntent( true, intent );
	}
	
	private void processIntent( boolean isNew, Intent intent )
	{
		Logger.get().debug("Main.processIntent: Isnew = " + isNew);
		
		if( intent.getBooleanExtra( "exit_app", false ) )
		{
			Logger.get().debug( "Main.processIntent: Exit requested" );
			finishApp(this);
		}

		// Only tab 0 (Recent) is acted on; it also clears the badge. The default of -1, or any
		// other value, leaves the current tab unchanged.
		int tab = intent.getIntExtra( "tab", -1 );
		if( tab == 0 )
		{
			tabHost.setCurrentTab( 0 );
			clearRecentsBadge();
		}

		TabView recents = recentsTab;
		if( recents != null )
		{
			recents.setBadgeCount( AppSettings.getInstance().getBadgeCount() );
		}
		// A notification call action with a non-empty "extra_call_id" is routed through the
		// permission check before the call is handled.
		if("ACTION_NOTIFICATION_CALL".equals(intent.getAction()))
		{
			String callId = intent.getStringExtra("extra_call_id");
			if(!TextUtils.isEmpty(callId))
			{
				placeCallWithPermission(callId);
			}
		}
	}
	
	/**
	 * A ringing call reopens IncomingCall with SINGLE_TOP and CLEAR_TOP. An active call with call
	 * mode on reopens InCall. Returns true when it redirected. Boolean.TRUE.equals treats a null
	 * call-mode value as off.
	 */
	private boolean handleActiveCallOnStart()
	{
		Logger.get().debug("Main:handleActiveCallOnStart() ");
		CallSession activeCall = RecentCallsManager.activeCall;
		if( activeCall != null && activeCall.isRinging() )
		{
			Intent intent = new Intent( this, IncomingCall.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity( intent );
			return true;
		}
		else if( RecentCallsManager.hasActiveCall() && (Boolean.TRUE.equals(VoXIPReceiver.callModeState.getValue())) )
		{
			Logger.get().error( ILogger.eTag.ACTIVITIES, "Splashscreen handleIntent, in call mode - " + RecentCallsManager.hasActiveCall() );
			CallSession activeCall2 = RecentCallsManager.activeCall;
			InCall.start( this, activeCall2.contactName, activeCall2.regionCode, activeCall2.uuid );
			return true;
		}
		
		return false;
	}
	
	public static void startWithIntent( Activity instance, Intent intent )
	{
		// The target class is resolved through the SDK mapping for Main. Extras and the action are
		// copied only when the source intent has extras; launch passes null, which gives a plain
		// start.
		Intent startIntent = new Intent( instance, MobileExtensionBaseApplication.getSdk( instance ).getActivityClass( Main.class ) );
		Bundle extras = intent != null ? intent.getExtras() : null;
		
		if( extras != null )
		{
			startIntent.putExtras( extras );
			startIntent.setAction( intent.getAction() );
		}
		
		instance.startActivity( startIntent );
		instance.overridePendingTransition( android.R.anim.fade_in, AnimationResources.hold );
	}
	
	public static void launch( Activity instance )
	{
		startWithIntent( instance, null );
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the registrations made in onResume and onTabSwitched, so nothing reloads the
		// list while the screen is paused.
		LocalBroadcastManager.getInstance( this ).unregisterReceiver( recentsReceiver );
		BlockedNumbersManager.getInstance().removeListener( recentCalls );
	}
	
	/**
	 * Entering Recent subscribes the list to blocked-number changes, reloads it and fetches
	 * blocked numbers. Any other tab unsubscribes it. Example: moving from Recent to Dialer has
	 * currentTabId "Recent" and tabId "Dialer", so the badge is cleared. onResume passes the
	 * current tag, which equals currentTabId, so it never clears the badge.
	 */
	protected void onTabSwitched( String tabId )
	{
		if( "Recent".equals( tabId ) )
		{
			BlockedNumbersManager.getInstance().addListener( recentCalls );
			recentCalls.reloadRecents();
			app.galvedor.BlockedNumbersManager.getInstance().fetchNumbers();
		}
		else
		{
			BlockedNumbersManager.getInstance().removeListener( recentCalls );
		}
		
		if( "Recent".equals( currentTabId ) && !"Recent" .equals( tabId ) )
		{
			clearRecentsBadge();
		}
	}
	
	/**
	 * Assigns recentsTab as a side effect; it is the only tab view with a badge drawable. The
	 * third tab is "Voice Mail" when auto-login is enabled and "Rates" otherwise. Both views are
	 * built, but only one is used. Always returns four specs.
	 */
	protected TabSpec[] createTabSpecs()
	{
		recentsTab = new TabView( this, null, DrawableIds.ic_recents, ViewIds.tab_recent, DrawableIds.badge_menubar_blue, "Recent calls tab" );
		TabView dialerTab = new TabView( this, null, DrawableIds.ic_dialer, ViewIds.tab_keypad, "Dialer tab" );
		TabView ratesTab = new TabView( this, null, DrawableIds.tab_ic_rates_default, ViewIds.tab_rates, "Call rate tab" );
		TabView voiceMailTab = new TabView( this, null, DrawableIds.ic_voicemail, ViewIds.tab_voice_mail, "Voicemail tab" );
		TabView moreTab = new TabView( this, null, DrawableIds.ic_more, ViewIds.tab_more, "Settings tab" );
		
		TabSpec recentsSpec = tabHost.newTabSpec( "Recent" ).setIndicator( recentsTab ).setContent( ViewIds.main_recent_calls );
		TabSpec dialerSpec = tabHost.newTabSpec( "Dialer" ).setIndicator( dialerTab ).setContent( ViewIds.main_dialer );

		TabSpec ratesSpec = null;

		if( AccessTokenManager.isAutoLoginEnabled() )
		{
			ratesSpec = tabHost.newTabSpec( "Voice Mail" ).setIndicator( voiceMailTab ).setContent( new Intent( this, VoiceMailActivity.class) );
		}
		else
		{
			ratesSpec = tabHost.newTabSpec( "Rates" ).setIndicator( ratesTab ).setContent(new Intent( this, MobileExtensionBaseApplication.getSdk( this ).getActivityClass( Rates.class) ));
		}
		TabSpec moreSpec = tabHost.newTabSpec( "Settings" ).setIndicator( moreTab ).setContent( Settings.createLaunchIntent( this ) );
		return new TabSpec[] { recentsSpec, dialerSpec, ratesSpec, moreSpec };
	}
	
	/**
	 * Reloads only while Recent is visible; otherwise onTabSwitched reloads the list when that tab
	 * is entered.
	 */
	private class RecentsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			if( "Recent".equals( tabHost.getCurrentTabTag() ) )
			{
				recentCalls.reloadRecents();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		super.onCreateOptionsMenu( menu );
		getMenuInflater().inflate( MenuIds.main_menu, menu );
		
		menu.findItem( ViewIds.main_menu_item_clear_recents ).setTitle( Stringer.get( "RECENTS_BUTTON_CLEAR_ALL" ) );
		menu.findItem( ViewIds.main_menu_item_exit ).setTitle( Stringer.get( "EXIT_APP_BUTTON" ) );
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Handle item selection
		int itemId = item.getItemId();
		// Clear-all opens confirmation dialog 7 and then falls through to super. Exit finishes the
		// app and consumes the event.
		if( itemId == ViewIds.main_menu_item_clear_recents )
		{
			showDialog( 7 );
		}
		else if( itemId == ViewIds.main_menu_item_exit )
		{
			finishApp(this);
			return true;
		}
		
		return super.onOptionsItemSelected( item );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored. Code 0 is the contact picker; code 6 is
		// MakeCallActivity, and a successful call clears the typed number.
		if( resultCode == Activity.RESULT_OK )
		{
			switch( requestCode )
			{
				case 0 :
					// The Dialer tab is selected even when no contact could be read from the
					// picker data.
					pendingContact = ContactLookup.fromPickerIntent( this, data );

					if( pendingContact != null )
					{
						dialer.setCurrentNumber( pendingContact.number );
						contactName = pendingContact.displayName;
						contactLookupKey = pendingContact.lookupKey;
					}

					tabHost.setCurrentTabByTag( "Dialer" );
					break;

				case 6 :
					dialer.clearNumber();
					break;

				default :
					break;
			}
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
	/**
	 * Back opens Overview and finishes instead of running the default behaviour.
	 */
	@Override
	public void onBackPressed()
	{
		Overview.startWithOptions( this, true, true, false );
		finish();
	}
	
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenuInfo menuInfo )
	{	
		super.onCreateContextMenu(menu, v, menuInfo);
		if ( v instanceof AutoResizeTextView)
		  {
				AutoResizeTextView tv = (AutoResizeTextView) v;

		        // Items are built only for the dialer's number row. Copy appears for a non-empty
		        // number, paste for non-empty clipboard text, create for a non-empty number, and
		        // edit only after a lookup has matched a name. The item ids are matched in
		        // onContextItemSelected.
		        if(v == dialer.getNumberRow())
		        {
		        	String currentNumber = tv.getText().toString();
		        	
		        	if( !StringUtils.isNullOrEmpty( currentNumber ) )
		        	{
		        		menu.add(0, 132414, 0, copyLabel + "  " + tv.getText().toString());
		        	}
		        	
		        	CharSequence pastedNumber = clipboardManager.getText();

		        	if( pastedNumber != null && !StringUtils.isNullOrEmpty( pastedNumber.toString() ) )
		        	{
		        		menu.add(0, 132413, 0, pasteLabel + "  " + pastedNumber);
		        	}
					if( !StringUtils.isNullOrEmpty(tv.getText().toString()) )
					{
						menu.add(0, 3, 1, createContactLabel + "  " + tv.getText().toString());
					}
					if( !contactName.equals("") )
					{
						menu.add(0, 4, 2, editContactLabel + "  " + contactName);
					}
		        }
		  }
	}
	
	@Override
	public boolean onContextItemSelected( MenuItem item )
	{		
		if( clipboardManager == null || dialer == null )
			return false;
		
		// Only paste returns true; the other actions return false after acting.
		if (item.getItemId() == 132414)
		{
			AutoResizeTextView tv = dialer.getNumberRow();
			clipboardManager.setText( tv.getText() );		
		}
		else if (item.getItemId() == 132413)
		{
			CharSequence pastedNumber = clipboardManager.getText();
			
			if( pastedNumber != null )
			{
				String newNumber = pastedNumber.toString();
				dialer.getNumberRow().setText( newNumber );
				// Pasted text replaces the number row, and lookupContact refreshes the name and
				// key used by the edit item.
				lookupContact( newNumber );
			}
			
			return true;
		}
		else if (item.getItemId() == 3)
		{
			// Opens the contacts app to create an entry for the current number; FORCE_CREATE skips
			// showing an existing match.
			Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.fromParts("tel", dialer.getNumberRow().getText().toString(), null));
			intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
			startActivity(intent);

		}
		else if (item.getItemId() == 4)
		{
			Intent editIntent = new Intent(Intent.ACTION_EDIT);
			// Uses the lookup key saved by the last successful lookup or picker result.
			Uri myContactUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, contactLookupKey);
			editIntent.setData(myContactUri);
			startActivity(editIntent);
		}
		
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog( int which )
	{
		// A custom builder is created for every id. Id 7 returns its own AlertDialog instead, and
		// unknown ids get the empty builder.
		CustomAlertDialog builder = new CustomAlertDialog( this, UiResourceIds.solvidor_dialog );
		
		switch( which )
		{
		case 7 :
		{
			return new AlertDialog.Builder( this, UiResourceIds.Material_light_dialog )
				.setTitle( Stringer.get( "RECENTS_BUTTON_CLEAR_ALL" ) )
				.setMessage( Stringer.get( "RECENTS_DIALOG" ) )
				.setPositiveButton( Stringer.get( "RECENTS_DIALOG_ACCEPT" ), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						// Accepting clears the badge and the stored calls, then reloads the list
						// so it shows empty.
						clearRecentsBadge();
						callManager.clearRecentCalls();
						recentCalls.reloadRecents();
					}
				} ).setNegativeButton( Stringer.get( "CANCEL" ), null ).create();
		}
		case 8 :
			builder.setMessage( Stringer.get( "MAIN_SUSPENDED" ) ).setPositiveButton( Stringer.get( "MAIN_SUSPENDED_ACCEPT" ), null );
			return builder;
		case 9 :
			builder.setMessage( Stringer.get( "MAIN_PASSWORD_NEEDED" ) ).setPositiveButton( Stringer.get( "MAIN_PASSWORD_NEEDED_ACCEPT" ), new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					AccountValidation.launch(Main.this, true, false );
				}
			} ).setCancelable( false );
			return builder;
		case 10 :
			// The spinner dialog can be cancelled, and the recents callback removes it when
			// loading ends.
			builder.setSpinnerVisible( true ).setSpinnerImages( DrawableIds.spinner_1, DrawableIds.spinner_2 ).setMessage( Stringer.get( "BLOCK_UPDATING" ) ).setCancelable( true );
			return builder;
		case 11 :
			builder.setMessage( Stringer.get( "SELECTIVE_CALL_BLOCK_FEATURE_DISABLED" ) ).setPositiveButton( Stringer.get( "OK" ), null );
			return builder;
			case 12 :
				builder.setMessage( Stringer.get( "BROWSE_CONTACT_PERMISSION_RATIONALE" ) ).setPositiveButton( Stringer.get( "OK" ), null );
				return builder;
		default :
			return builder;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		MenuItem clearRecents = menu.findItem( ViewIds.main_menu_item_clear_recents );
		// Clear-all is visible only on the Recent tab and enabled only when the list has entries.
		if( "Recent".equals( tabHost.getCurrentTabTag() ) )
		{
			clearRecents.setVisible( true );
			clearRecents.setEnabled( recentCalls.hasItems() );
		}
		else
		{
			clearRecents.setVisible( false );
		}
		
		return super.onPrepareOptionsMenu( menu );
	}
	
	@Override
	public void onRequestPermissionsResult( int requestCode, final String[] permissions, final int[] grantResults )
	{
		// When the embedded activity is Rates, the result is forwarded to it and none of the codes
		// below are handled here.
		Activity currentActivity = getCurrentActivity();
		if(currentActivity instanceof Rates) {
			currentActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		switch( requestCode )
		{
		// Code 4 comes from the first-run dialog. A denial of contacts, call or phone-state
		// permission shows a toast; for example, granting CALL_PHONE but denying READ_CONTACTS
		// shows it. Control then falls into code 5 so VoXIP can still start.
		case 4:
			boolean deny = false;
			for( int i = 0; i < grantResults.length; i++ )
			{
				if( grantResults[i] != PackageManager.PERMISSION_GRANTED )
				{
					if( Manifest.permission.READ_CONTACTS.equals( permissions[i] )
							|| Manifest.permission.CALL_PHONE.equals( permissions[i] )
							|| Manifest.permission.READ_PHONE_STATE.equals( permissions[i] ) )
					{
						deny = true;
					}
				}
			}

			if( deny )
			{
				Toast.makeText( this, Stringer.get( "SNACK_BAR_DENY_PERMISSION_MESSAGE" ), Toast.LENGTH_LONG).show();
			}
			// fall through
		case 5:
		{
			if( VoXIPAPIProxy.hasRequiredPermissions( this ) )
			{
				VoXIPAPIProxy.getInstance().startVoXIP( null , null );
			}
			break;
		}
		case 61:
		{
			Intent intent = getIntent();
			String incomingCallNumber = intent.getStringExtra("extra_call_id");
			if(!TextUtils.isEmpty(incomingCallNumber))
			{
				handlePushIncomingCall(incomingCallNumber);
			}
			break;
		}
    	case 2:
    	{
    		// Only the first result is checked; onContactsClicked puts READ_CONTACTS first in its
    		// request.
    		if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
			{
    			launchContactPicker();
			}
			else
			{
				Toast.makeText(this, Stringer.get( "SNACK_BAR_DENY_CONTACT_PERMISSION" ), Toast.LENGTH_LONG ).show();
			}
    		
    		return;
    	}
		default:
			break;
		}
	}

	/**
	 * When VoXIP is not yet initialised, it starts with the number, provided the required
	 * permissions are held. Otherwise the number is passed on as a new call from push.
	 */
	private void handlePushIncomingCall(String incomingCallNumber)
	{
		Logger.get().debug( "****** handlePushIncomingCallRequestsGranted(): 1 ******" );
		if( !VoXIPAPIProxy.getInstance().isVoxipInitialized() )
		{
			Logger.get().debug( "****** handlePushIncomingCallRequestsGranted(): voxip not init check hasPermissions ******" );
			if( VoXIPAPIProxy.hasRequiredPermissions( this ) )
			{
				Logger.get().debug( "****** handlePushIncomingCallRequestsGranted(): voxip not init startVoXIP ******" );
				VoXIPAPIProxy.getInstance().startVoXIP( incomingCallNumber, "" );
			}
		}
		else
		{
			Logger.get().debug( "****** handlePushIncomingCallRequestsGranted(): voxip init newCallFromPush ******" );
			VoXIPAPIProxy.getInstance().newCallFromPush( incomingCallNumber, "" );
		}
	}

	private void lookupContact( String number )
	{
		// Without contacts permission the name and key keep their previous values.
		if( Permissions.hasPermission( this, Manifest.permission.READ_CONTACTS ) )
		{
			String encodedNumber = Uri.encode( number );

			// The number is URI-encoded because PhoneLookup expects it as a path segment, for
			// example "+1 555" becomes "%2B1%20555".
			Uri queryUri = Uri.withAppendedPath( PhoneLookup.CONTENT_FILTER_URI, encodedNumber );

			Cursor c = getContentResolver().query( queryUri, contactQueryColumns, null, null, null );

			try
			{
				if( c != null && c.moveToFirst() )
				{
					// Indexes 0 and 1 follow contactQueryColumns: display name, then lookup key.
					// Only the first matching row is used.
					contactName = c.getString( 0 );
					contactLookupKey = c.getString( 1 );
				}
				else
				{
					// A miss clears the name, which hides the edit-contact menu item.
					contactName = "";
				}
			}
			finally
			{
				if( c != null )
				{
					c.close();
				}
			}
		}
	}

	/**
	 * Shows the permission banner while VoXIP lacks its required permissions. onResume calls this,
	 * so returning from system settings updates the banner.
	 */
	private void updatePermissionLayout()
	{
		int visibility = View.GONE;

		if( !VoXIPAPIProxy.hasRequiredPermissions( this ) )
		{
			visibility = View.VISIBLE;
		}

		permissionLayout.setVisibility( visibility );
	}

	private void showFirstRunPermissionDialog()
	{
		ArrayList<String> permissionsArrayList = new ArrayList<>(Arrays.asList(
				Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		));
		// API 31 and later also need the phone state permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			permissionsArrayList.add(Manifest.permission.READ_PHONE_STATE);
		}
		final String[] permissions = permissionsArrayList.toArray(new String[0]);

		String preferenceKey = "prefAskPermissionOnFirstRunShown";
		// The flag lives in this activity's private preferences and is written once the dialog is
		// shown, so the dialog appears at most once even if the user dismisses it.
		boolean showed = getPreferences(MODE_PRIVATE).getBoolean(preferenceKey, false);

		if( !showed && !Permissions.hasPermission( this, permissions) )
		{
			String permissionDialogMessage = Stringer.get( "MAIN_PHONE_AND_CONTACT_PERMISSION_DIALOG" );

			ArrayList<String> permissionCheck = new ArrayList<>(Collections.singletonList(Manifest.permission.CALL_PHONE));
			// API 31 and later also need the phone state permission
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				permissionCheck.add(Manifest.permission.READ_PHONE_STATE);
			}
			String[] checkPermissions = permissionCheck.toArray(new String[0]);

			// When call access is already held, the message changes to the contacts-only text.
			if( Permissions.hasPermission( this, checkPermissions) )
			{
				permissionDialogMessage = Stringer.get( "MAIN_CONTACT_PERMISSION_DIALOG" );
			}

			// findViewById is called on the dialog that show() returns, because the custom layout
			// exists only after the dialog is shown.
			TextView tv = ( TextView )new AlertDialog.Builder( this, UiResourceIds.Material_light_dialog )
					.setView( LayoutIds.permission_dialog )
					.setPositiveButton( Stringer.get("MAIN_PHONE_AND_CONTACT_PERMISSION_DIALOG_OK"), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							requestPermissionsOrWarn( permissions, 4 );
						}
					} )
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							Toast.makeText( Main.this, Stringer.get( "SNACK_BAR_DENY_PERMISSION_MESSAGE" ), Toast.LENGTH_LONG).show();
						}
					} )
					.show().findViewById( ViewIds.permission_dialog_message );
			
			tv.setText( permissionDialogMessage );
			getPreferences(MODE_PRIVATE).edit().putBoolean(preferenceKey, true).apply();
		}
	}
	
	/**
	 * Shows the hard-deny toast when Permissions.isHardDeny returns false, and asks the system
	 * only when it returns true. Results arrive in onRequestPermissionsResult under permissionId.
	 */
	private void requestPermissionsOrWarn(String[] permissions, int permissionId )
	{
		if( !Permissions.isHardDeny(this, permissions))
		{
			Toast.makeText( this, Stringer.get( "MAIN_NO_PERMISSION_LAYOUT_HARD_DENY_SNACK_BAR" ), Toast.LENGTH_LONG).show();
		}
		else
		{
			Permissions.requestPermission( this, permissions, permissionId );
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-applies tab-specific state, so the blocked-numbers listener removed in onPause is
		// added again when Recent is showing.
		onTabSwitched( tabHost.getCurrentTabTag() );
		
		IntentFilter recentsFilter = new IntentFilter();
		recentsFilter.addAction( "ACTION_RECENTS_CHANGED" );
		LocalBroadcastManager.getInstance( this ).registerReceiver( recentsReceiver, recentsFilter );
		
		// did the site config change since last launch?
		if( appPrefs.isPropertiesStale() )
		{
			Logger.get().debug( "Main:onResume() calling get Properties" );
			FlowControlProvider.getInstance().updateLanguage();
		}

		// Runs on every resume so the banner reflects permission changes made outside the app.
		updatePermissionLayout();
	}
	
	@Override
	protected void onStart()
	{
		// An unregistered account finishes the activity. After that, missed calls are fetched and
		// an ongoing call screen is reopened if needed.
		if (!appConfig.isRegistered())
		{
			finish();
		}

		super.onStart();
		this.callManager.fetchMissedCallsFromServer();
		handleActiveCallOnStart();
	}
	
	@Override
	protected void onDestroy()
	{
		// These pair with the registrations in onCreate, and the listener is dropped in case
		// onPause did not.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialReceiver);
		RecentCallsManager.unregisterObserver( recentsObserver );
		BlockedNumbersManager.getInstance().removeListener(recentCalls);
		super.onDestroy();
	}
	
	/**
	 * Created when the activity is constructed, so it already exists when onCreate attaches it to
	 * the dialer.
	 */
	private Dialer.KeyPressListener dialerListener = new Dialer.KeyPressListener()
	{
		@Override
		public void onCallClicked( Dialer dialer, String number )
		{
			// An empty number with a stored last number redials by filling that number in, without
			// calling. Example: number "" and last number "555" puts "555" in the dialer. A
			// non-empty number, or no last number at all, goes to makeCall.
			if( !StringUtils.isNullOrEmpty( number ) || callManager.getLastNumber() == null )
			{
				// A picked contact is kept only while the dialed number still equals its number.
				if( !StringUtils.isNullOrEmpty( number ) && pendingContact != null && !number.equals( pendingContact.number ) )
				{
					pendingContact = null;
				}

				makeCall(pendingContact, number, false );
			}
			else
			{
				Main.this.dialer.setCurrentNumber( callManager.getLastNumber() );
			}
		}

		@Override
		public void onEndClicked() { }

		@Override
		public void onHideKeypad() { }

		@Override
		public void onContactsClicked() {
			// A hard-denied contacts permission shows rationale dialog 12. Otherwise
			// requestPermission returns true when access is already granted and the picker opens
			// at once; if not, the result arrives under code 2.
			if (Permissions.isHardDeny(Main.this, Manifest.permission.READ_CONTACTS)) {
				showDialog( 12 );
			}
			else if (Permissions.requestPermission(Main.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 2)) {
				launchContactPicker();
			}
		}

		@Override
		public void onDigitPressed(String digit)
		{
			// Each digit re-runs the lookup on the unformatted number, so the name always matches
			// the current digits.
			lookupContact(dialer.getNumberUnformatted());
			// The copy-paste hint is shown once, after which its flag is reset.
			if( appPrefs.shouldShowCopyPasteBalloon() )
			{
				appPrefs.setCopyPasteBalloonShown( false );
				Toast copyPaste = new Toast( Main.this );
				View copyPasteLayout = getLayoutInflater().inflate( LayoutIds.copy_paste_balloon, ( LinearLayout )findViewById( ViewIds.dialer_copy_paste_layout ) );

				TextView tv = ( TextView )copyPasteLayout.findViewById( ViewIds.dialer_copy_paste_text );
				tv.setText( Stringer.get( "COPY_PASTE_BALLOON_TEXT" ) );
				tv.setBackgroundResource( DrawableIds.bg_alert_msg );

				// place the balloon at the number row, below the current tab
				AutoResizeTextView k5 = dialer.getNumberRow();
				// The toast top is the tab view's bottom plus the number row's baseline; for
				// example, a bottom of 120 and a baseline of 40 place it at 160, at the row's left
				// edge.
				int dialerTop = tabHost.getCurrentTabView().getBottom();
				int balloonTop = k5.getBaseline() + dialerTop;
				int balloonLeft = k5.getLeft();

				copyPaste.setView( copyPasteLayout );
				copyPaste.setGravity( Gravity.TOP | Gravity.LEFT, balloonLeft, balloonTop );
				copyPaste.setDuration( Toast.LENGTH_LONG );
				copyPaste.show();
			}
		}

		@Override
		public void onBackspace()
		{
			// Deleting the last digit clears the name instead of querying with an empty number.
			if(dialer.getNumberUnformatted().length() > 0)
			{
				lookupContact(dialer.getNumberUnformatted());
			}
			else
			{
				contactName = "";
			}
		}
	};

	/**
	 * With selectAccessNumber, it first switches to the Dialer tab and shows the number.
	 * MakeCallActivity returns under request code 6, and a RESULT_OK there clears the dialer.
	 */
	public void makeCall( ContactLookup.ContactDetails details, String number, boolean selectAccessNumber)
	{
		if (selectAccessNumber)
		{
			tabHost.setCurrentTab(1);
			dialer.setCurrentNumber(number);
		}

		MakeCallActivity.launchForResult(this, details, number, 6);
	}
}
