/*
 * Builds the settings screen: a banner ad in the created view, then an always-expanded list of
 * setting groups whose child taps open feedback, the store page or a reminder-time picker.
 * onCreateView inflates the layout and requests the ad, and onActivityCreated then calls
 * setupListView, which looks its views up through the hosting activity. Reminder choices are
 * written through SharePreferenceUtil and shown as the tapped item's subtitle. When each picker
 * closes, startOrStopNotificationService reads both stored flags to decide whether
 * NotificationService runs. The back button forwards clicks to an optional listener set by the
 * host.
 */
package com.mellario.classschedule.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lafonapps.adadapter.AdListener;
import com.lafonapps.common.AdManager;
import com.lafonapps.common.CommonConfig;
import com.lafonapps.common.feedback.activity.FeedbackInputActivity;
import com.mellario.classschedule.NotificationService;
import com.mellario.classschedule.R;
import com.mellario.classschedule.adapter.MyExpandableListAdapter;
import com.mellario.classschedule.bean.SettingItem;
import com.mellario.classschedule.util.LogUtil;
import com.mellario.classschedule.util.ResourceUtil;
import com.mellario.classschedule.util.SettingDataUtility;
import com.mellario.classschedule.util.SharePreferenceUtil;
import com.mellario.classschedule.util.StringUtil;
import com.mellario.classschedule.util.ViewSizeUtil;
import com.mellario.classschedule.view.HourMinutePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SettingFragment extends Fragment {
    private static final String TAG = "SettingFragment";
    /**
     * Found through the activity, not the fragment's own view, so it is only valid once
     * setupListView has run.
     */
    private ExpandableListView mListView;
    /**
     * Host-supplied handler for the back button; it may be null, and then the button does nothing.
     */
    private View.OnClickListener topItemSelectedListener;

    public SettingFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // The ad goes into one of two containers, chosen by ViewSizeUtil.isShuPing(), and the
        // other container is left empty. The fourth argument compares two fixed strings that
        // differ, so it always evaluates to 9. The listener only logs each ad event and changes no
        // state.
        AdManager.getInstance().showAd(CommonConfig.sharedCommonConfig.bannerAdName, getActivity(), view.findViewById(ViewSizeUtil.isShuPing() ? R.id.setting_banner_view_container : R.id.setting_top_banner_view_container), "xiaomi".equalsIgnoreCase("googlePlay") ? 1 : 9, new AdListener() {
            @Override
            public void onTimeOut(int type) {
                Log.d(TAG, "onTimeOut: banner");
            }

            @Override
            public void onLoaded(int type) {
                Log.d(TAG, "onLoaded: banner");
            }

            @Override
            public void onLoadFailed(int type) {
                Log.d(TAG, "onLoadFailed: banner");
            }

            @Override
            public void onCloseClick(int type) {
                Log.d(TAG, "onCloseClick: banner");
            }

            @Override
            public void onDismiss(int type) {
                Log.d(TAG, "onDismiss: banner");
            }

            @Override
            public void onAdClick(int type) {
                Log.d(TAG, "onAdClick: banner");
            }

            @Override
            public void onAdExposure(int type) {
                Log.d(TAG, "onAdExposure: banner");
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the inflated layout exists when setupListView looks up its
        // ids through getActivity().
        setupListView();
    }

    private void setupListView() {
        // The button is looked up on the activity. The listener field is read at click time, so a
        // later setTopItemSelectedListener call still takes effect, and a click is forwarded only
        // while a listener is set.
        getActivity().findViewById(R.id.set_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topItemSelectedListener != null) {
                    topItemSelectedListener.onClick(v);
                }
            }
        });

        mListView = getActivity().findViewById(R.id.my_expandableListView);
        // Raw list whose groups and SettingItem children the adapter exposes through getGroup and
        // getChild, which the casts in onChildClick rely on.
        ArrayList groupData = SettingDataUtility.getSettingData(getActivity());
        final MyExpandableListAdapter adapter = new MyExpandableListAdapter(groupData);
        mListView.setAdapter(adapter);
        mListView.setGroupIndicator(null);
        mListView.setDivider(null);
        mListView.setChildIndicator(null);
        // Groups are expanded by index from 0 to size-1, matching the adapter's group order; an
        // empty list leaves nothing to expand.
        for (int i = 0; i < groupData.size(); i++) {
            mListView.expandGroup(i);//初始化时，将ExpandableListView以展开的方式呈现
        }
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;//不允许点击时折叠效果的出现
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Dispatch compares the displayed group and child titles with string resources.
                // The labels produced by SettingDataUtility must therefore equal these resources
                // exactly, and a title that matches none falls through with no action.
                String groupTitle = (String) adapter.getGroup(groupPosition);
                final SettingItem childItem = (SettingItem) adapter.getChild(groupPosition, childPosition);
                if (groupTitle.equals(ResourceUtil.getString(R.string.setting_group_other))) {
                    if (childItem.getTitle().equals(ResourceUtil.getString(R.string.setting_group_other_child_suggestions))) {
                        // Opens the feedback form from the common library; requireNonNull throws
                        // if the fragment has been detached by the time of the click.
                        Intent intent = new Intent(getActivity(), FeedbackInputActivity.class);
                        Objects.requireNonNull(getActivity()).startActivity(intent);
                    } else if (childItem.getTitle().equals(ResourceUtil.getString(R.string.setting_group_other_child_rate))) {
                        gotoRate();
                    }
                } else if (groupTitle.equals(ResourceUtil.getString(R.string.setting_group_notification))) {
                    if (childItem.getTitle().equals(ResourceUtil.getString(R.string.setting_group_notification_child_class))) {
                        // Class reminder picker. A confirmed time sets the class flag and stores
                        // the lead time in minutes, for example 1 hour 30 minutes gives 1*60+30 =
                        // 90. The subtitle is rebuilt from the same hour and minute, and the
                        // adapter is refreshed so the row shows it.
                        new HourMinutePicker(getActivity()).onPositive(new HourMinutePicker.OnSelectedItemChangeListener() {
                            @Override
                            public void OnSelectedItemsChange(int hour, int minute) {
                                LogUtil.d("time", hour + "\n" + minute);
                                int totalTime = hour * 60 + minute;
                                SharePreferenceUtil.putBoolean(SharePreferenceUtil.IS_CLASS_NOTICE_KEY, true);
                                SharePreferenceUtil.putInt(SharePreferenceUtil.CLASS_NOTICE_TIME_KEY, totalTime);
                                String noticeString = StringUtil.createNoticeTimeString(hour, minute);
                                childItem.setSubTitle(noticeString);
                                adapter.updateItem();
                            }
                        }).OnDonotNoticeButtonClick(new HourMinutePicker.OnDonotNoticeButtonListener() {
                            @Override
                            public void onClick() {
                                Log.d(TAG, "onClick: 不提醒");
                                SharePreferenceUtil.putBoolean(SharePreferenceUtil.IS_CLASS_NOTICE_KEY, false);
                                childItem.setSubTitle(ResourceUtil.getString(R.string.donot_notice));
                                adapter.updateItem();
                            }
                        }).OnFinal(new HourMinutePicker.OnFinalListener() {
                            @Override
                            public void onFinal() {
                                startOrStopNotificationService();
                            }
                        }).show();
                    } else if (childItem.getTitle().equals(ResourceUtil.getString(R.string.setting_group_notification_child_exam))) {
                        // Same flow as the class picker, but writing the exam flag and the exam
                        // time key.
                        new HourMinutePicker(getActivity()).onPositive(new HourMinutePicker.OnSelectedItemChangeListener() {
                            @Override
                            public void OnSelectedItemsChange(int hour, int minute) {
                                LogUtil.d("time", hour + "\n" + minute);
                                int totalTime = hour * 60 + minute;
                                SharePreferenceUtil.putBoolean(SharePreferenceUtil.IS_EXAM_NOTICE_KEY, true);
                                SharePreferenceUtil.putInt(SharePreferenceUtil.EXAM_NOTICE_TIME_KEY, totalTime);
                                String noticeString = StringUtil.createNoticeTimeString(hour, minute);
                                childItem.setSubTitle(noticeString);
                                adapter.updateItem();
                            }
                        }).OnDonotNoticeButtonClick(new HourMinutePicker.OnDonotNoticeButtonListener() {
                            @Override
                            public void onClick() {
                                Log.d(TAG, "onClick: 不提醒");
                                SharePreferenceUtil.putBoolean(SharePreferenceUtil.IS_EXAM_NOTICE_KEY, false);
                                childItem.setSubTitle(ResourceUtil.getString(R.string.donot_notice));
                                adapter.updateItem();
                            }
                        }).OnFinal(new HourMinutePicker.OnFinalListener() {
                            @Override
                            public void onFinal() {
                                startOrStopNotificationService();
                            }
                        }).show();
                    }
                }
                // Returning true marks every child click as handled, including clicks that matched
                // no title.
                return true;
            }
        });
    }

    /**
     * Starts NotificationService when either reminder is on, and stops it when both are off.
     */
    private void startOrStopNotificationService() {
        boolean isClassNotice = SharePreferenceUtil.getBoolean(SharePreferenceUtil.IS_CLASS_NOTICE_KEY);
        boolean isExamNotice = SharePreferenceUtil.getBoolean(SharePreferenceUtil.IS_EXAM_NOTICE_KEY);
        // Either flag being true requests the service; startService on an already running service
        // delivers another start request rather than creating a second instance.
        if (isClassNotice || isExamNotice) {
            Intent intent = new Intent(getActivity(), NotificationService.class);
            getActivity().startService(intent);
            Log.d(TAG, "startOrStopNotificationService: 开启通知");
        } else {
            getActivity().stopService(new Intent(getActivity(), NotificationService.class));
        }
    }

    /**
     * When no app can handle market links, the call returns silently and nothing opens.
     */
    private void gotoRate() {
        if (hasAnyMarketInstalled(getActivity())) {
            // Points at the store details page for this app's own package.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent intentpf = new Intent(Intent.ACTION_VIEW, uri);
            intentpf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentpf);
        }
    }

    public static boolean hasAnyMarketInstalled(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=android.browser"));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when the package manager returns at least one matching activity; an empty list
        // means no store handler.
        return list.size() != 0;
    }

    public View.OnClickListener getTopItemSelectedListener() {
        return topItemSelectedListener;
    }

    /**
     * The host sets this to receive the back-button clicks wired in setupListView.
     */
    public void setTopItemSelectedListener(View.OnClickListener topItemSelectedListener) {
        this.topItemSelectedListener = topItemSelectedListener;
    }
}
