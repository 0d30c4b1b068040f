/*
 * Shows locally stored notifications in one of two layouts and sends a tap on a notification to
 * the host activity. onCreateView binds the views, reads the groupType and orgZviceID arguments
 * and calls initView, which loads rows through NotificationDatabaseHelper. It then builds either
 * one expandable group per entry, each with an embedded child list (createItems), or a flat
 * multi-select list (initAllNotificationView). The notifications list, the arrBadge views and the
 * list adapter are shared state that the click handlers update after writing read or deleted flags
 * back to the database. In the flat list a long press starts an action mode whose mark-as-read and
 * delete actions go through a confirmation dialog. Task links are resolved through a network
 * lookup that opens the task's form or shows a status toast.
 */
package me.twig.twigme.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Pattern;

import me.twig.libs.expandingview.ExpandingItem;
import me.twig.libs.expandingview.ExpandingList;
import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.NotificationsActivity;
import me.twig.twigme.adapters.NotificationAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.NotificationDatabaseHelper;
import me.twig.twigme.interfaces.FragmentLifecycle;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.NotificationModel;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.util.Utils;

/**
 * The card notifications group fragment.
 *
 */
public class CardNotificationsGroupFragment extends Fragment implements FragmentLifecycle {
  /**
   * Set in onCreateView, so it stays null until the view exists; initView checks it and does
   * nothing while it is null.
   */
  Context context;
  View rootView;
  ListView lv;
  NotificationAdapter notificationAdapter;
  /**
   * Holds whatever initView last loaded: group entries in grouped mode, single notifications in
   * flat mode. Click handlers replace or edit it in place, and getTotalCurrUnreadCount reads it.
   */
  ArrayList<NotificationModel> notifications = new ArrayList<>();
  ExpandingList mExpandingList;
  /**
   * Unread badge views of the group items, in the same order as notifications. The child click
   * handler looks up a badge by the child's getRowId(), so that value serves as the index of the
   * parent group both here and in notifications.
   */
  private ArrayList<View> arrBadge = new ArrayList<>();
  private TextView no_results_pri_text, no_results_sec_text;
  LinearLayout layNoResultFound;
  RelativeLayout relLayList;
  NestedScrollView nestedScrollViewNoResultFound;
  private Activity parentActivity;
  /**
   * Chooses the layout in initView: true builds grouped expandable items, false builds the flat
   * selectable list. The "groupType" argument overrides this default.
   */
  public boolean groupType = Constants.IS_GROUP_TYPE_NOTIFICATIONS;
  /**
   * Passed to getGroupNotificationList when loading groups; it stays null when no arguments are
   * supplied.
   */
  public String orgZviceID;

  public CardNotificationsGroupFragment() {
    // Required empty public constructor
  }

  /** Creates a new card notifications group fragment.
   */
  public static CardNotificationsGroupFragment createInstance() {
    CardNotificationsGroupFragment fragment = new CardNotificationsGroupFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // The views must be bound and the arguments read before initView runs, because initView shows
    // or hides these views and branches on groupType.
    rootView = inflater.inflate(R.layout.fragment_notifications_group_cards, container, false);
    context = getContext();
    parentActivity = getActivity();
    nestedScrollViewNoResultFound = (NestedScrollView) rootView.findViewById(R.id.nestedScrollViewNoResultFound);
    mExpandingList = (ExpandingList) rootView.findViewById(R.id.expanding_list_main);
    relLayList = (RelativeLayout) rootView.findViewById(R.id.relLayList);
    lv = (ListView) rootView.findViewById(R.id.list);
    layNoResultFound = (LinearLayout) rootView.findViewById(R.id.layNoResultFound);
    no_results_pri_text = (TextView) rootView.findViewById(R.id.no_results_pri_text);
    no_results_sec_text = (TextView) rootView.findViewById(R.id.no_results_sec_text);
    Bundle bundle = getArguments();
    if (bundle != null) {
      groupType = bundle.getBoolean("groupType", Constants.IS_GROUP_TYPE_NOTIFICATIONS);
      orgZviceID = bundle.getString("orgZviceID");
    }
    initView();
    return rootView;
  }

  /**
   * Gets total current unread count.
   *
   * @return total current unread count
   */
  public int getTotalCurrUnreadCount() {
    // Adds up the per-entry unread counts of the current list; for example, entries with counts 2,
    // 0 and 5 give 7, and an empty list gives 0.
    int totalCount = 0;
    for (int i = 0; i < notifications.size(); i++) {
      totalCount = totalCount + notifications.get(i).getNotificationUnreadCount();
    }
    return totalCount;
  }

  /**
   * Init view.
   */
  public void initView() {
    // Guards against calls made before onCreateView has stored the context and bound the views.
    if(context != null) {
      // Hides the empty-state panel and resets its texts to the defaults before either branch
      // decides what to show.
      noResultFoundVisibility(false, null, null);
      // Grouped mode: reloads all groups from the database for orgZviceID on every call.
      if (groupType) {
        NotificationDatabaseHelper mDatabaseHelper = new NotificationDatabaseHelper(context);
        mDatabaseHelper.open();
        notifications = mDatabaseHelper.getGroupNotificationList(orgZviceID);
        mDatabaseHelper.close();
        // With no groups, only the empty-state panel stays visible and all three list containers
        // are hidden.
        if (notifications.size() == 0) {
          noResultFoundVisibility(true, null, null);
          mExpandingList.setVisibility(View.GONE);
          relLayList.setVisibility(View.GONE);
          lv.setVisibility(View.GONE);
        } else {
          mExpandingList.setVisibility(View.VISIBLE);
          // Removes items and badges from any earlier call, so a reload neither duplicates items
          // nor leaves arrBadge out of step with notifications.
          mExpandingList.removeAllViews();
          arrBadge.clear();
          createItems();
        }
      } else {
        // Flat mode turns off the host's swipe-to-refresh (and, in MainActivity, collapses the
        // toolbar) while this list is shown.
        if (parentActivity instanceof MainActivity) {
          ((MainActivity) getActivity()).enableSwipeToRefresh(false);
          ((MainActivity) getActivity()).expandToolBar(false);
        } else if (parentActivity instanceof NotificationsActivity) {
          ((NotificationsActivity) getActivity()).enableSwipeToRefresh(false);
        }
        // Hides the empty-state scroll container in flat mode; an empty result still shows
        // layNoResultFound through noResultFoundVisibility.
        nestedScrollViewNoResultFound.setVisibility(View.GONE);
        NotificationDatabaseHelper mDatabaseHelper = new NotificationDatabaseHelper(context);
        mDatabaseHelper.open();
        notifications = mDatabaseHelper.getNotificationList();
        mDatabaseHelper.close();
        if (notifications.size() == 0) {
          noResultFoundVisibility(true, null, null);
          mExpandingList.setVisibility(View.GONE);
          relLayList.setVisibility(View.GONE);
          lv.setVisibility(View.GONE);
        } else {
          initAllNotificationView();
        }

      }
      // Removes the status bar notification posted with id 2 each time the list is rebuilt.
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancel(2);
    }
  }

  @Override
  public void onPauseFragment() {
    Log.e("TwigMe", "CardsGridFragment: onPauseFragment()");
  }

  @Override
  public void onResumeFragment() {
    Log.e("TwigMe", "CardsGridFragment: onResumeFragment()");
  }

  private void createItems() {
    // Builds one expandable item per group in list order; this order is what makes arrBadge
    // positions match notifications positions.
    for (int i = 0; i < notifications.size(); i++) {
      final NotificationModel notificationModel = notifications.get(i);
      final ExpandingItem item = mExpandingList.createNewItem(R.layout.notification_group_root);
      if (item != null) {
        final ImageView img = (ImageView) item.findViewById(R.id.img_left);
        // The image URL is treated as missing when it is null, empty or the literal text "null";
        // the image is then cleared instead of loaded.
        if (notificationModel.getImgurl() != null
            && notificationModel.getImgurl().length() > 0
            && !notificationModel.getImgurl().equalsIgnoreCase("null")) {
          Picasso.with(context).load(notificationModel.getImgurl()).into(img);
        } else {
          img.setImageBitmap(null);
        }
        final TextView textView = (TextView) item.findViewById(R.id.badge_notification_unread_count);
        arrBadge.add(textView);
        // The badge is added to arrBadge even when hidden, so badge positions always follow group
        // positions; it is visible only for a nonzero unread count.
        if (notificationModel.getNotificationUnreadCount() != 0) {
          textView.setVisibility(View.VISIBLE);
          textView.setText(String.valueOf(notificationModel.getNotificationUnreadCount()));
        } else {
          textView.setVisibility(View.GONE);
          textView.setText("");
        }
        // Newlines become <br/> before HTML parsing, because fromHtml otherwise collapses them;
        // toString then drops the styling and keeps plain text for the title.
        String groupTitle = "";
        if (notificationModel.getGroupTitle() != null) {
          Spanned title = Html.fromHtml(notificationModel.getGroupTitle().replaceAll("(\r\n|\n)", "<br/>"));
          groupTitle = title.toString();
        }
        final TextView txtSubTitle = (TextView) item.findViewById(R.id.txtSubtitle);
        // Unlike the title, the subtitle keeps the styled Spanned text produced by fromHtml.
        txtSubTitle.setText(Html.fromHtml(notificationModel.getMessage().replaceAll("(\r\n|\n)", "<br/>")));

        TextView txtDateTime = (TextView) item.findViewById(R.id.txtDateTime);
        txtDateTime.setText(Utils.getTimeStampFromString(notificationModel.getTimestamp()));
        TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);
        txtTitle.setText(groupTitle);

        // A group gets its single sub-item, holding a nested child list, only when it has at least
        // one child.
        final ArrayList<NotificationModel> notificationChilds = notificationModel.getChildren();
        if (notificationChilds.size() > 0) {
          item.createSubItems(1);
          final View subItem = item.getSubItemView(0);
          final ListView lstNotificationsFiltered = (ListView) subItem.findViewById(R.id.lstNotifications);
          final NotificationAdapter notificationChildAdapter = new NotificationAdapter(context, notificationChilds);
          lstNotificationsFiltered.setAdapter(notificationChildAdapter);

          // Sub list height covers at most the first three rows
          int totalHeight = 0;
          // Each row is inflated and measured unconstrained. The loop stops at the fourth row
          // before adding it, so five 120px rows give 360px and two 100px rows give 200px.
          for (int i1 = 0; i1 < notificationChildAdapter.getCount(); i1++) {
            View listItem = notificationChildAdapter.getView(i1, null, lstNotificationsFiltered);
            listItem.measure(0, 0);

            if (i1 >= 3) {
              break;
            }

            totalHeight += listItem.getMeasuredHeight();
          }

          // Fixes the sub-item's height to the measured sum, so the nested list shows about three
          // rows and scrolls through the rest.
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
          subItem.setLayoutParams(layoutParams);

          // While a finger is down on the child list, the parent is asked not to intercept
          // touches, so vertical drags scroll the inner list instead of the outer container;
          // ACTION_UP releases that request.
          lstNotificationsFiltered.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  v.getParent().requestDisallowInterceptTouchEvent(true);
                  break;
                case MotionEvent.ACTION_UP:
                  v.getParent().requestDisallowInterceptTouchEvent(false);
                  break;
              }
              // The event is passed on to the list's own handler and then reported as consumed,
              // which keeps scrolling and item clicks working.
              v.onTouchEvent(event);
              return true;
            }
          });

          // Tapping any child marks every unread child of the same group as read, not only the
          // tapped one, and then navigates to the tapped child's target.
          lstNotificationsFiltered.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int i, long id) {
              try {
                NotificationModel notificationFilteredItem = ((NotificationModel) notificationChildAdapter.getItem(i));
                String ids = "";
                // Builds a comma list of unread child ids, for example "12,15,", and sets each
                // model to read so the adapter redraws it.
                for (int k = 0; k < notificationChilds.size(); k++) {
                  if (notificationChilds.get(k).getRead() == 0) {
                    ids = ids.concat(String.valueOf(notificationChilds.get(k).getNotificationId()));
                    notificationChilds.get(k).setRead(1);
                    ids = ids.concat(",");
                    notificationChildAdapter.notifyDataSetChanged();
                  }
                }
                String strIds = "";
                // Skips the database write and the badge update when every child was already read.
                if (ids.trim().length() != 0) {
                  // Removes the trailing comma, turning "12,15," into "12,15" before the ids are
                  // passed to updateEntryNotification.
                  strIds = ids.substring(0, ids.length() - 1);
                  NotificationDatabaseHelper mDatabaseHelper = new NotificationDatabaseHelper(context);
                  mDatabaseHelper.open();
                  mDatabaseHelper.updateEntryNotification(strIds, 1);
                  mDatabaseHelper.close();
                  // The badge and the parent group are looked up with the child's row id rather
                  // than the tapped position i.
                  TextView badgeView = (TextView) arrBadge.get(notificationChilds.get(i).getRowId());
                  if (badgeView.getText().toString().trim().length() != 0) {
                    NotificationModel item = notifications.get(notificationChilds.get(i).getRowId());
                    item.setNotificationUnreadCount(0);
                    notifications.set(notificationChilds.get(i).getRowId(), item);
                    badgeView.setText("");
                    badgeView.refreshDrawableState();
                    badgeView.setVisibility(View.GONE);
                  }
                }
                // A URL or method that is the literal text "null" means there is nothing to open,
                // so a toast is shown; any exception in this handler is printed and swallowed.
                if (notificationFilteredItem.getUrl().equalsIgnoreCase("null")
                    || notificationFilteredItem.getMethod().equalsIgnoreCase("null")) {
                  Utils.showToast(context,
                      context.getResources().getString(R.string.noDataFoundToDisplay));
                } else {
                  // In MainActivity the unread counters are refreshed before navigating; the
                  // business id picks which counter is updated, and NOTIFICATION_ON_TOP_BAR picks
                  // the top-bar or badge-count form.
                  if (parentActivity instanceof MainActivity) {
                    String businessId = ((MainActivity) parentActivity).getCurrentOrgZviceIDFromFragment();
                    if (businessId != null) {
                      if (Constants.NOTIFICATION_ON_TOP_BAR) {
                        ((MainActivity) parentActivity).updateNotificationsOnTopBar(businessId);
                      } else {
                        ((MainActivity) parentActivity).updateBusinessNotificationCount(businessId);
                        ((MainActivity) parentActivity).updateNotificationCount(false);
                      }
                    } else {
                      if (Constants.NOTIFICATION_ON_TOP_BAR) {
                        ((MainActivity) parentActivity).updateNotificationsOnTopBar(null);
                      } else {
                        ((MainActivity) parentActivity).updateNotificationCount(true);
                      }
                    }
                    // The request carries the stored JSON data whatever the method, unlike the
                    // flat list, which sends it only for POST.
                    String url = notificationFilteredItem.getUrl();
                    ((MainActivity) parentActivity).refresh(url, notificationFilteredItem.getMethod(), notificationFilteredItem.getJsonData(), false, false);
                  } else if (parentActivity instanceof NotificationsActivity) {
                    ((NotificationsActivity) parentActivity).exitScreen(notificationFilteredItem.getUrl(),
                        notificationFilteredItem.getMethod(),
                        notificationFilteredItem.getJsonData(),
                        notificationFilteredItem.getBusinessId());
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
        }
      }
    }
  }

  /**
   * Flat mode: one row per notification; a tap opens it, and a long press starts the multi-choice
   * action mode handled by lvMultiChoiceModeListener.
   */
  public void initAllNotificationView() {
    relLayList.setVisibility(View.VISIBLE);
    lv.setVisibility(View.VISIBLE);
    registerForContextMenu(lv);
    notificationAdapter = new NotificationAdapter(context, notifications);
    lv.setAdapter(notificationAdapter);
    // Modal multiple choice is what routes long presses and check changes to
    // lvMultiChoiceModeListener.
    lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
          // Reads from the current notifications, which this handler replaces after each click, so
          // positions refer to the list last loaded.
          NotificationModel item = notifications.get(position);
          if (item.getUrl().equalsIgnoreCase("null")
              || item.getMethod().equalsIgnoreCase("null")) {
            Utils.showToast(context, context.getResources().getString(R.string.noDataFoundToDisplay));
          } else {
            if (parentActivity instanceof MainActivity) {
              // In MainActivity, URLs that identify a task are handled by a task lookup instead of
              // ordinary navigation.
              boolean isActionUrl = checkAndHandleActionUrl(item.getUrl());
              if (!isActionUrl) {
                boolean sentToStoreContent = false;
                // A do_not_store_in_history query parameter (name matched without case) whose
                // value is "true" sends the request through executeAPI instead of refresh.
                Uri uri = Uri.parse(item.getUrl());
                for (String param : uri.getQueryParameterNames()) {
                  if (param.equalsIgnoreCase("do_not_store_in_history")) {
                    String paramValue = uri.getQueryParameter("do_not_store_in_history");
                    if (paramValue != null && paramValue.equalsIgnoreCase("true")) {
                      ((MainActivity) getActivity()).executeAPI(item.getUrl(), item.getMethod(), item.getJsonData(),
                          null, false, false, false, true, null);
                      sentToStoreContent = true;
                      break;
                    }
                  }
                }
                // Otherwise, POST requests carry the stored JSON body; any other method calls
                // refresh without it.
                if (!sentToStoreContent) {
                  // Check if method is POST, route to main with url
                  if (item.getMethod() != null && item.getMethod().equals("POST")) {
                    ((MainActivity) getActivity()).refresh(item.getUrl(), item.getMethod(), item.getJsonData(), false, false);
                  } else {
                    ((MainActivity) getActivity()).refresh(item.getUrl(), item.getMethod(), false, false);
                  }
                }
              }
            } else if (parentActivity instanceof NotificationsActivity) {
              // From NotificationsActivity, the target is opened by starting MainActivity with
              // url, method, jsondata and loginrequired extras.
              Intent intent = new Intent(parentActivity, MainActivity.class);
              intent.putExtra("url", item.getUrl());
              intent.putExtra("method", item.getMethod());
              intent.putExtra("jsondata", item.getJsonData());
              intent.putExtra("loginrequired", false);
              startActivityForResult(intent, 919);
            }
          }
          // Runs after navigation, and also after the "null" toast, so the tapped row is always
          // marked read once the handler reaches this point.
          NotificationDatabaseHelper mDatabaseHelper = new NotificationDatabaseHelper(context);
          mDatabaseHelper.open();
          mDatabaseHelper.updateEntryNotification(String.valueOf(item.getNotificationId()), 1);
          mDatabaseHelper.close();
          // Reloads the whole list and installs a new adapter, which replaces both notifications
          // and notificationAdapter so that the action mode listener works on the fresh data.
          NotificationDatabaseHelper mDatabaseHelper1 = new NotificationDatabaseHelper(context);
          mDatabaseHelper1.open();
          notifications = mDatabaseHelper1.getNotificationList();
          notificationAdapter = new NotificationAdapter(context, notifications);
          lv.setAdapter(notificationAdapter);
          mDatabaseHelper1.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    lv.setMultiChoiceModeListener(lvMultiChoiceModeListener);
  }

  /**
   * Returns true only when the URL was taken over for a task lookup; the caller then skips its
   * normal navigation.
   */
  private boolean checkAndHandleActionUrl(String url) {
    // Task urls end with the task id after "/tasks/"
    if (Pattern.matches("(.*\\/tasks\\/).*[0-9]$", url)) {
      // The task id is whatever follows the last slash: ".../tasks/123" gives "123". The pattern
      // requires only "/tasks/" somewhere and a final digit, so ".../tasks/a/7" gives "7".
      int pos = url.lastIndexOf("/");
      String taskId = url.substring(pos + 1);
      fetchTaskDetails(taskId);
      return true;
    }
    return false;
  }

  /**
   * Shows the empty-state panel with the given texts, falling back to the default strings for null
   * or blank ones; hiding it also restores the defaults. It uses getContext(), so the fragment
   * must be attached.
   */
  private void noResultFoundVisibility(boolean visibility, String Str1, String Str2) {
    if (visibility) {
      layNoResultFound.setVisibility(View.VISIBLE);
      // A blank string such as "   " counts as missing here, because it is trimmed first.
      if (Str1 == null || Str1.trim().length() <= 0) {
        no_results_pri_text.setText(getContext().getString(R.string.no_notification_pri_text));
      } else {
        no_results_pri_text.setText(Str1);
      }

      if (Str2 == null || Str2.trim().length() <= 0) {
        no_results_sec_text.setText(getContext().getString(R.string.no_notification_sec_text));
      } else {
        no_results_sec_text.setText(Str2);
      }
    } else {
      layNoResultFound.setVisibility(View.GONE);
      no_results_pri_text.setText(getContext().getString(R.string.no_notification_pri_text));
      no_results_sec_text.setText(getContext().getString(R.string.no_notification_sec_text));
    }
  }

  /**
   * Set when the contextual menu is created and cleared when it is destroyed; the dialog buttons
   * in mark_as finish it, so they rely on the mode still being active.
   */
  private ActionMode actionMode = null;

  private AbsListView.MultiChoiceModeListener lvMultiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
    // Each check change updates the title with the ListView's checked count and flips the matching
    // selection in the adapter, which later reads its selection through getSelectedIds.
    @Override public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
      mode.setTitle(lv.getCheckedItemCount() + "  Selected");
      notificationAdapter.toggleSelection(position);
    }

    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch (item.getItemId()) {
        case R.id.action_message_options_mark_as_read:
          SparseBooleanArray selectedIds = notificationAdapter.getSelectedIds();
          // Mark as read opens the dialog only when at least one selected row is still unread;
          // otherwise it shows a singular or plural toast and closes the mode.
          boolean readOn = false;
          for (int i = (selectedIds.size() - 1); i >= 0; i--) {
            if (selectedIds.valueAt(i)) {
              NotificationModel selecteditem = notificationAdapter.getItem(selectedIds.keyAt(i));
              if (selecteditem.getRead() == 0) {
                readOn = true;
                break;
              }
            }
          }
          if (!readOn) {
            if (selectedIds.size() > 1) {
              Utils.showToast(context, context.getResources().getString(R.string.notificationsAlreadyMarkedAsRead));
            } else {
              Utils.showToast(context, context.getResources().getString(R.string.notificationAlreadyMarkedAsRead));
            }
            actionMode.finish();
          } else {
            mark_as("read", 1);// mark as read
          }
          return true;
        case R.id.action_message_options_delete:
          mark_as("delete", 1);// delete
          return true;

        // Clears the adapter's selection and then checks every row, setting the title to the full
        // count, for example "7  Selected" for seven rows.
        case R.id.action_message_options_select_all:
          int totalCount = notifications.size();
          notificationAdapter.removeSelection();
          for (int i = 0; i < totalCount; i++) {
            lv.setItemChecked(i, true); // check all items
          }
          mode.setTitle(totalCount + "  Selected");
          return true;

        default:
          return false;
      }
    }

    // Keeps the mode in actionMode so code outside the listener callbacks can finish it.
    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      // inflate contextual menu
      mode.getMenuInflater().inflate(R.menu.menu_notification, menu);
      actionMode = mode;

      Utils.tintMenuIcon(context, menu.findItem(R.id.action_message_options_select_all), R.color.longPressMenuColor);
      Utils.tintMenuIcon(context, menu.findItem(R.id.action_message_options_mark_as_read), R.color.longPressMenuColor);
      Utils.tintMenuIcon(context, menu.findItem(R.id.action_message_options_delete), R.color.longPressMenuColor);
      return true;
    }

    // Returning false tells the framework the menu was left unchanged.
    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return false;
    }

    // Clears the adapter selection whenever the mode ends, including after mark_as finishes it.
    @Override public void onDestroyActionMode(ActionMode mode) {
      notificationAdapter.removeSelection();
      actionMode = null;
    }

    // type is matched without case against "read" and "delete"; value is written as the read flag
    // and is used only for read.
    private void mark_as(final String type, final int value) {
      AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
      alertDialogBuilderUserInput.setIcon(R.mipmap.ic_action_help);
      alertDialogBuilderUserInput.setTitle(context.getResources().getString(R.string.confirm));
      if (type.equalsIgnoreCase("READ")) {
        alertDialogBuilderUserInput.setMessage(context.getResources().getString(R.string.sureMarkReadNotification));
      } else if (type.equalsIgnoreCase("DELETE")) {
        alertDialogBuilderUserInput.setMessage(context.getResources().getString(R.string.sureMarkDeleteNotification));
      }

      alertDialogBuilderUserInput.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogBox, int id) {
          // Confirmed: applies the change to the selected rows, writes it to the database, reports
          // the count and ends the action mode.
          SparseBooleanArray selectedIds = notificationAdapter.getSelectedIds();
          String ids = "";
          // Walks from the highest selected position down, so removing a row never shifts the
          // positions of selected rows still to be handled.
          for (int i = (selectedIds.size() - 1); i >= 0; i--) {
            if (selectedIds.valueAt(i)) {
              NotificationModel selectedItem = notificationAdapter.getItem(selectedIds.keyAt(i));
              // Only unread rows are changed and collected; rows already read add no id.
              if (type.equalsIgnoreCase("READ")) {
                if (selectedItem.getRead() == 0) {
                  selectedItem.setRead(value);
                  // Removing the row and inserting it again at the same position makes the adapter
                  // redraw it with its new read state.
                  notificationAdapter.remove(selectedItem);
                  notificationAdapter.insert(selectedItem, selectedIds.keyAt(i));
                  ids = ids.concat(String.valueOf(selectedItem.getNotificationId()));
                  ids = ids.concat(",");
                }
              } else if (type.equalsIgnoreCase("DELETE")) {
                notificationAdapter.remove(selectedItem);
                ids = ids.concat(String.valueOf(selectedItem.getNotificationId()));
                ids = ids.concat(",");
              }
            }
          }
          String strIds = "";
          // An empty id list means nothing changed, so the database is left alone and a toast says
          // so.
          if (!ids.equalsIgnoreCase("")) {
            strIds = ids.substring(0, ids.length() - 1);
            if (type.equalsIgnoreCase("READ")) {
              NotificationDatabaseHelper mDatabaseHelper = new NotificationDatabaseHelper(context);
              mDatabaseHelper.open();
              mDatabaseHelper.updateEntryNotificationMarkAsRead(strIds);
              mDatabaseHelper.close();
              // The number shown is the count of selected entries, which can exceed the number
              // actually changed when some were already read.
              if (selectedIds.size() > 1) {
                Utils.showToast(context, selectedIds.size() + context.getResources().getString(R.string.notificationsMarkedAsRead));
              } else {
                Utils.showToast(context, selectedIds.size() + context.getResources().getString(R.string.notificationMarkedAsRead));
              }
            } else if (type.equalsIgnoreCase("DELETE")) {
              NotificationDatabaseHelper mDatabaseHelper = new NotificationDatabaseHelper(context);
              mDatabaseHelper.open();
              mDatabaseHelper.deleteMultipleEntryNotification(strIds);
              mDatabaseHelper.close();
              if (selectedIds.size() > 1) {
                Utils.showToast(context, selectedIds.size() + context.getResources().getString(R.string.notificationsDeleted));
              } else {
                Utils.showToast(context, selectedIds.size() + context.getResources().getString(R.string.notificationDeleted));
              }
            }
            // After the update, MainActivity recomputes its unread indicators for the current
            // business or overall, depending on NOTIFICATION_ON_TOP_BAR.
            notificationAdapter.notifyDataSetChanged();
            if(parentActivity instanceof MainActivity){
              if(Constants.NOTIFICATION_ON_TOP_BAR) {
                ((MainActivity) parentActivity).updateNotificationsOnTopBar(((MainActivity) parentActivity).getCurrentOrgZviceIDFromFragment());
              } else {
                ((MainActivity) parentActivity).updateNotificationCount(true);
              }
            }
          } else {
            Utils.showToast(context, context.getResources().getString(R.string.noDataFroChange));
          }
          // Ends the mode on both outcomes, which clears the selection through
          // onDestroyActionMode.
          actionMode.finish();
        }
      });
      // Declining only closes the dialog and the action mode; nothing is written.
      alertDialogBuilderUserInput.setNegativeButton("No", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogBox, int id) {
          dialogBox.dismiss();
          actionMode.finish();
        }
      });

      AlertDialog alertDialog = alertDialogBuilderUserInput.create();
      alertDialog.show();
    }
  };

  /**
   * Fetches the card list for one task and acts on each card's status: it opens the form for
   * editing, or explains with a toast why it cannot be opened.
   */
  private void fetchTaskDetails(String taskId) {
    // Substitutes the business placeholder and then appends the task id, for example a task id of
    // "123" goes at the very end of the URL.
    String fullUrl =
        TwigmeAPI.GET_TASK_DETAILS
            .replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID)
            .concat(taskId);
    TwigmeAPI.fetch(
        getContext(),
        fullUrl,
        "GET",
        null,
        false,
        new TwigmeAPI.IAPICallback() {
          @Override
          public void success(TwigmeAPI.CallResult result) {
            // A response that fails to parse, or an error while handling a card, is printed and
            // otherwise ignored.
            try {
              ApiResponseCardListSource output =
                  new Gson()
                      .fromJson(result.getResponseText(), ApiResponseCardListSource.class);
              // Cards without metadata or status are skipped, as are statuses not listed below;
              // status text must match exactly, including case.
              if (output != null && output.data != null && output.data.elements != null) {
                for (CardModel cardObject : output.data.elements) {
                  if (cardObject.getCardMetaModel() != null && cardObject.getCardMetaModel().getStatus() != null) {
                    if (cardObject.getCardMetaModel().getStatus().equals("Active")
                        || cardObject.getCardMetaModel().getStatus().equals("Escalated")
                        || cardObject.getCardMetaModel().getStatus().equals("Delayed")
                        || cardObject.getCardMetaModel().getStatus().equals("Active (Delayed)")) {
                      // For an open task, the edit URL is built from the card id as the form id
                      // and loaded through MainActivity, which is the only host from which this
                      // lookup starts.
                      String formSubmitUrl =
                          TwigmeAPI.MASTER_FORM_SUBMISSIONS_EDIT_URL
                              .replace(
                                  "###BUSINESS_ID###",
                                  Constants.BUSINESS_LEGACY_TAG_ID)
                              .replace("###FORM_ID###", String.valueOf(cardObject.getCardId()));
                      ((MainActivity) getActivity())
                          .executeAPI(
                              formSubmitUrl,
                              "GET",
                              null,
                              null,
                              false,
                              false,
                              false,
                              true,
                              null);
                    } else if (cardObject
                        .getCardMetaModel()
                        .getStatus()
                        .equals("Completed")
                        ||

                        cardObject
                            .getCardMetaModel()
                            .getStatus()
                            .equals("Completed (Delayed)")
                        ||

                        cardObject
                            .getCardMetaModel()
                            .getStatus()
                            .equals("Locked")) {
                      // Finished or locked tasks cannot be opened again, so only a toast is shown.
                      Utils.showToast(
                          getContext(),
                          getContext().getString(R.string.taskIsPerformed));
                    } else if (cardObject.getCardMetaModel().getStatus().equals("Assigned")) {
                      // An assigned task that has not started yet gets its own toast and no
                      // request.
                      Utils.showToast(
                          context,
                          context.getString(R.string.taskNotActiveYet));
                    }
                  }
                }
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          @Override
          public void failure(TwigmeAPI.CallResult result) {
            // Concatenating with "" turns a null failure message into text before it is shown in
            // the toast.
            Utils.showToast(getContext(), "" + result.getFailureMessage());
          }
        });
  }
}
