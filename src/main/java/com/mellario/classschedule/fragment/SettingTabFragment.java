/*
 * Drives the settings tab: class and exam reminder rows, a rate row and a feedback row, all bound
 * through ButterKnife. initView paints each reminder label from stored preferences, then overrides
 * both labels with donot_notice when isNotificationEnabled reports notifications blocked. Tapping
 * a reminder row first checks that permission. If it is blocked, GetPermissionDialog offers the
 * system settings through onClickSettingButton; if it is allowed, setClassTime opens the picker
 * with type 1 for class or 2 for exam. Each picker stores a flag and a time in minutes and updates
 * its label, and on close startOrStopNotificationService decides whether NotificationService runs.
 */
package com.mellario.classschedule.fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lafonapps.common.feedback.activity.FeedbackInputActivity;
import com.mellario.classschedule.NotificationService;
import com.mellario.classschedule.R;
import com.mellario.classschedule.dialog.GetPermissionDialog;
import com.mellario.classschedule.event.ChangeTitleEvent;
import com.mellario.classschedule.util.ResourceUtil;
import com.mellario.classschedule.util.SharePreferenceUtil;
import com.mellario.classschedule.util.StringUtil;
import com.mellario.classschedule.view.HourMinutePicker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class SettingTabFragment extends Fragment implements GetPermissionDialog.onSelectSettingButton {

    @BindView(R.id.tv_class_time_set)
    TextView tvClassTimeSet;
    @BindView(R.id.tv_examination_time_set)
    TextView tvExaminationTimeSet;
    @BindView(R.id.rl_class_time)
    RelativeLayout rlClassTime;
    @BindView(R.id.rl_examination_time)
    RelativeLayout rlExaminationTime;
    @BindView(R.id.rl_evaluation)
    RelativeLayout rlEvaluation;
    @BindView(R.id.rl_opinion)
    RelativeLayout rlOpinion;
    /**
     * Set in onCreateView and released in onDestroyView; the bound view fields above are only
     * usable between those two calls.
     */
    Unbinder unbinder;
    /**
     * Kept so onClickSettingButton can dismiss the dialog that invoked it; a new dialog is
     * assigned each time the permission is missing.
     */
    private GetPermissionDialog getPermissionDialog;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the switch to visible posts an event; the host receives this tab's title with
        // isGone false and icon 0.
        if (isVisibleToUser) {
            ChangeTitleEvent changeTitleEvent = new ChangeTitleEvent();
            changeTitleEvent.setTitle(ResourceUtil.getString(R.string.menu_setting_title));
            changeTitleEvent.setIsGone(false);
            changeTitleEvent.setIcon(0);
            EventBus.getDefault().post(changeTitleEvent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_tab, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {

        // Stored minutes are split back into hour and minute, for example 90 gives 90/60 = 1 and
        // 90%60 = 30.
        if (SharePreferenceUtil.getBoolean(SharePreferenceUtil.IS_CLASS_NOTICE_KEY)) {
            int noticeTime = SharePreferenceUtil.getInt(SharePreferenceUtil.CLASS_NOTICE_TIME_KEY);
            tvClassTimeSet.setTextColor(getResources().getColor(R.color.text_time));
            tvClassTimeSet.setText(StringUtil.createNoticeTimeString(noticeTime / 60, noticeTime % 60));
        } else {
            tvClassTimeSet.setTextColor(getResources().getColor(R.color.no_time));
            tvClassTimeSet.setText(getResources().getString(R.string.donot_notice));
        }
        if (SharePreferenceUtil.getBoolean(SharePreferenceUtil.IS_EXAM_NOTICE_KEY)) {
            int noticeTime = SharePreferenceUtil.getInt(SharePreferenceUtil.EXAM_NOTICE_TIME_KEY);
            tvExaminationTimeSet.setTextColor(getResources().getColor(R.color.text_time));
            tvExaminationTimeSet.setText(StringUtil.createNoticeTimeString(noticeTime / 60, noticeTime % 60));
        } else {
            tvExaminationTimeSet.setTextColor(getResources().getColor(R.color.no_time));
            tvExaminationTimeSet.setText(getResources().getString(R.string.donot_notice));
        }
        // Runs after the stored values are applied, so blocked notifications take precedence: both
        // labels read donot_notice even while a flag is still true.
        if (!isNotificationEnabled()) {
            tvClassTimeSet.setTextColor(getResources().getColor(R.color.no_time));
            tvClassTimeSet.setText(getResources().getString(R.string.donot_notice));
            tvExaminationTimeSet.setTextColor(getResources().getColor(R.color.no_time));
            tvExaminationTimeSet.setText(getResources().getString(R.string.donot_notice));
        }
    }

    @OnClick({R.id.rl_class_time, R.id.rl_examination_time, R.id.rl_evaluation, R.id.rl_opinion})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_class_time:
                // 1 and 2 are the type codes setClassTime checks; any other value would open a
                // picker whose handlers store nothing.
                isHavePermission(1);
                break;
            case R.id.rl_examination_time:
                isHavePermission(2);
                break;
            case R.id.rl_evaluation:
                gotoRate();
                break;
            case R.id.rl_opinion:
                Intent intent = new Intent(getActivity(), FeedbackInputActivity.class);
                // requireNonNull throws if the fragment has been detached when the row is clicked.
                Objects.requireNonNull(getActivity()).startActivity(intent);
                break;
            default:
                break;
        }
    }

    //是否有通知权限
    public void isHavePermission(int type) {
        // A missing permission shows the dialog instead of the picker, so no time is stored until
        // notifications are allowed and the row is tapped again.
        if (!isNotificationEnabled()) {
            getPermissionDialog = new GetPermissionDialog(getActivity());
            getPermissionDialog.setOnSelectSettingButtonListener(this);
            getPermissionDialog.show();
        } else {
            setClassTime(type);
        }
    }

    @Override
    public void onClickSettingButton() {
        // Opens the system notification settings, then closes the dialog. getPermissionDialog is
        // non-null here because isHavePermission assigned it before showing the dialog.
        gotoSet();
        getPermissionDialog.dismiss();
    }


    private void setClassTime(final int type) {
        new HourMinutePicker(getActivity()).onPositive(new HourMinutePicker.OnSelectedItemChangeListener() {
            @Override
            public void OnSelectedItemsChange(int hour, int minute) {
                // Lead time in minutes, for example 0 hours 45 minutes gives 45; it is stored
                // under the key that matches type.
                int totalTime = hour * 60 + minute;
                if (type == 1) {
                    SharePreferenceUtil.putBoolean(SharePreferenceUtil.IS_CLASS_NOTICE_KEY, true);
                    SharePreferenceUtil.putInt(SharePreferenceUtil.CLASS_NOTICE_TIME_KEY, totalTime);
                    String noticeString = StringUtil.createNoticeTimeString(hour, minute);
                    // The label colour follows the formatted text. If createNoticeTimeString
                    // returns the donot_notice text, the row is greyed even though the flag is
                    // stored as true.
                    if (noticeString.equals(getString(R.string.donot_notice))) {
                        tvClassTimeSet.setTextColor(getResources().getColor(R.color.no_time));
                    } else {
                        tvClassTimeSet.setTextColor(getResources().getColor(R.color.text_time));
                    }
                    tvClassTimeSet.setText(noticeString);
                } else if (type == 2) {
                    SharePreferenceUtil.putBoolean(SharePreferenceUtil.IS_EXAM_NOTICE_KEY, true);
                    SharePreferenceUtil.putInt(SharePreferenceUtil.EXAM_NOTICE_TIME_KEY, totalTime);
                    String noticeString = StringUtil.createNoticeTimeString(hour, minute);
                    if (noticeString.equals(getString(R.string.donot_notice))) {
                        tvExaminationTimeSet.setTextColor(getResources().getColor(R.color.no_time));
                    } else {
                        tvExaminationTimeSet.setTextColor(getResources().getColor(R.color.text_time));
                    }
                    tvExaminationTimeSet.setText(noticeString);
                }
            }
        }).OnDonotNoticeButtonClick(new HourMinutePicker.OnDonotNoticeButtonListener() {
            @Override
            public void onClick() {
                // Clears only the flag for this type; the stored minutes remain in preferences.
                if (type == 1) {
                    SharePreferenceUtil.putBoolean(SharePreferenceUtil.IS_CLASS_NOTICE_KEY, false);
                    tvClassTimeSet.setTextColor(getResources().getColor(R.color.no_time));
                    tvClassTimeSet.setText(getResources().getString(R.string.donot_notice));
                } else if (type == 2) {
                    SharePreferenceUtil.putBoolean(SharePreferenceUtil.IS_EXAM_NOTICE_KEY, false);
                    tvExaminationTimeSet.setTextColor(getResources().getColor(R.color.no_time));
                    tvExaminationTimeSet.setText(getResources().getString(R.string.donot_notice));
                }
            }
        }).OnFinal(new HourMinutePicker.OnFinalListener() {
            @Override
            public void onFinal() {
                // Reads both flags back from preferences, so it reflects what either handler
                // stored before this runs.
                startOrStopNotificationService();
            }
        }).show();
    }

    /**
     * Starts NotificationService when either reminder is on, and stops it when both are off. If
     * the system blocks notifications, the labels are reset and the settings screen opens instead.
     * The stored flags stay true, so initView keeps showing donot_notice until access is granted.
     */
    private void startOrStopNotificationService() {
        boolean isClassNotice = SharePreferenceUtil.getBoolean(SharePreferenceUtil.IS_CLASS_NOTICE_KEY);
        boolean isExamNotice = SharePreferenceUtil.getBoolean(SharePreferenceUtil.IS_EXAM_NOTICE_KEY);
        if (isClassNotice || isExamNotice) {
            if (!isNotificationEnabled()) {
                tvClassTimeSet.setTextColor(getResources().getColor(R.color.no_time));
                tvClassTimeSet.setText(getResources().getString(R.string.donot_notice));
                tvExaminationTimeSet.setTextColor(getResources().getColor(R.color.no_time));
                tvExaminationTimeSet.setText(getResources().getString(R.string.donot_notice));
                gotoSet();
            } else {
                Intent intent = new Intent(getActivity(), NotificationService.class);
                getActivity().startService(intent);
            }
        } else {
            // With both flags false the service is stopped, whether or not it was running.
            getActivity().stopService(new Intent(getActivity(), NotificationService.class));
        }
    }

    private boolean isNotificationEnabled() {

        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        // The check calls AppOpsManager.checkOpNoThrow with the OP_POST_NOTIFICATION op code, both
        // looked up by reflection, passing this app's uid and package name.
        AppOpsManager mAppOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = getActivity().getApplicationInfo();
        String pkg = getActivity().getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // OP_POST_NOTIFICATION is read as a static field, so the argument passed to get is
            // ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other mode returns false.
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void gotoSet() {
        Intent intent = new Intent();
        // API 26 and up pass the package through EXTRA_APP_PACKAGE. API 21 to 25 use the
        // app_package and app_uid extras on the same action. Older versions fall back to the app
        // details screen, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getActivity().getPackageName());
            intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        }
        // setFlags replaces any flags set earlier on this intent with FLAG_ACTIVITY_NEW_TASK
        // alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void gotoRate() {
        // Same store-link logic as in SettingFragment: nothing happens when no app resolves market
        // links.
        if (hasAnyMarketInstalled(getActivity())) {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent intentpf = new Intent(Intent.ACTION_VIEW, uri);
            intentpf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentpf);
        }
    }

    public static boolean hasAnyMarketInstalled(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=android.browser"));
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() != 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView, pairing one unbind with each bind per view
        // lifecycle.
        unbinder.unbind();
    }



}
