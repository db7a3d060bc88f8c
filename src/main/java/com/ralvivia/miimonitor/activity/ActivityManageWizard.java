/*
 * Runs a step-by-step setup wizard inside one fragment container. Each step is built with a
 * listener: its next callback builds the following step, and its back callback pops the fragment
 * back stack. The path runs from pet name through cutting height, docking and garden status. Then
 * two yes/no dialogs, whose answers arrive over the custom view bus, decide whether the passage
 * and mowing steps appear. The timer steps, a seasonal branch chosen by machine type and a
 * completion step that closes the activity follow. The inner HackFragment holds the shared
 * FragmentManager and is the bus subscriber while the activity is resumed.
 */
package com.ralvivia.miimonitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.customviews.map.view.CvDialog;
import com.ralvivia.miimonitor.fragment.timer.seasonal.FragmentScheduleSeasonalMode;
import com.ralvivia.miimonitor.fragment.timer.seasonal.FragmentScheduleSeasonalMonth;
import com.ralvivia.miimonitor.fragment.timer.seasonal.FragmentScheduleSeasonalRegion;
import com.ralvivia.miimonitor.fragment.wizard.FragmentWizardComplete;
import com.ralvivia.miimonitor.fragment.wizard.FragmentWizardCuttingHeight;
import com.ralvivia.miimonitor.fragment.wizard.FragmentWizardPetname;
import com.ralvivia.miimonitor.fragment.wizard.garden.FragmentWizardGardenDocking;
import com.ralvivia.miimonitor.fragment.wizard.garden.FragmentWizardGardenMowing;
import com.ralvivia.miimonitor.fragment.wizard.garden.FragmentWizardGardenPassage;
import com.ralvivia.miimonitor.fragment.wizard.garden.FragmentWizardGardenStatus;
import com.ralvivia.miimonitor.fragment.wizard.timer.FragmentWizardTimer;
import com.ralvivia.miimonitor.fragment.wizard.timer.FragmentWizardTimerWeeklyMow;
import com.ralvivia.miimonitor.fragment.wizard.timer.FragmentWizardTimerWhichTime;
import com.ralvivia.miimonitor.fragment.wizard.timer.seasonal.FragmentWizardSeasonalMode;
import com.ralvivia.miimonitor.fragment.wizard.timer.seasonal.FragmentWizardTimerSeasonalMonth;
import com.ralvivia.miimonitor.fragment.wizard.timer.seasonal.FragmentWizardTimerSeasonalRegion;
import com.ralvivia.miimonitor.fragment.wizard.timer.weekly.FragmentWizardTimerResults;
import com.ralvivia.miimonitor.fragment.wizard.timer.weekly.FragmentWizardTimerWeek;
import com.ralvivia.miimonitor.fragment.wizard.util.UtilFragmentWizardComm;
import com.ralvivia.miimonitor.fragment.wizard.util.UtilFragmentWizardCommRead;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

/**
 * Hosts the wizard steps and also gives them methods to show or hide the header step image.
 */
public class ActivityManageWizard extends ActivityBasis {

    // 事前設定自動・手動
    public static final int SETUP_AUTO = 0;
    /**
     * Compared with the position the timer step reports and forwarded as EXTRA_SETUP. With 0, the
     * which-time and per-mow steps come before the week step. With 1, the wizard goes straight to
     * the week step.
     */
    public static final int SETUP_MANUAL = 1;

    /**
     * The application object is cast to GlobalContainer, so the app must run with that Application
     * class or onCreate throws ClassCastException.
     */
    public GlobalContainer mGcontainer;

    // ********************************************************
    // Class Member Field
    // ********************************************************
    private ViewHolder mVH;
    /**
     * Owns every step and the shared FragmentManager; onCreate creates it before onResume
     * registers it on the bus, so it is never null when registered.
     */
    private HackFragment mHF;

    private static final int MAX_PAGE = 9;

    // ********************************************************
    // Override Method
    // ********************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies text_title, img_step and frg_container. It must be set before the
        // view lookups and before the first step is committed into the container.
        setContentView(R.layout.activity_manage_wizerd);
        mGcontainer = (GlobalContainer) getApplication();

        // View初期化
        initActivity();
        // Fragment初期化
        initFragment();

        // ************************************************
        // リクエスト系Utilから登録
        // ************************************************
        if (savedInstanceState == null) {
            // The headless helper fragments are added only on a fresh start. After recreation the
            // fragment manager restores them itself, and adding them again would leave two of each
            // under the same tag.
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(new UtilFragmentWizardComm(), UtilFragmentWizardComm.class.getSimpleName());
            ft.add(new UtilFragmentWizardCommRead(), UtilFragmentWizardCommRead.class.getSimpleName());
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause means dialog results are handled only
        // while this screen is in front. A result posted while another activity, such as the day
        // settings screen, is on top is not delivered to this subscriber.
        super.onResume();
        // Fragmentで組み込んで登録
        CustomViewBus.get().register(mHF);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fragmentで組み込んで登録
        CustomViewBus.get().unregister(mHF);

    }

    // ********************************************************
    // Class Member Method
    // ********************************************************
    private void initActivity() {
        // Caches the header views that setStepImage and noStepImage change.
        mVH = new ViewHolder();
        mVH.text_title = (TextView) findViewById(R.id.text_title);
        mVH.img_step = (ImageView) findViewById(R.id.img_step);
    }

    private void initFragment() {
        // The first step is committed as soon as the controller is built, in the same onCreate.
        mHF = new HackFragment();
        mHF.initHack();
    }

    private class HackFragment {

        // ********************************************************
        // Static Member Field
        // ********************************************************
        FragmentManager fm;

        /**
         * Latest instance of each step; each init method overwrites its field on every visit,
         * while the seasonal steps are kept only in locals.
         */
        FragmentWizardPetname frgPetname;
        FragmentWizardCuttingHeight frgCuttingHeight;
        FragmentWizardComplete frgComplete;
        FragmentWizardGardenStatus frgGarden;
        FragmentWizardGardenMowing frgGardenMowing;
        FragmentWizardGardenDocking frgGardenDocking;
        FragmentWizardGardenPassage frgGardenPassage;
        FragmentWizardTimer frgTimer;
        FragmentWizardTimerWhichTime frgTimerWhichTime;
        FragmentWizardTimerWeek frgTimerWeek;
        FragmentWizardTimerResults frgTimerResults;
        FragmentWizardTimerWeeklyMow frgTimerTickoffMow1;

        /**
         * Tags given to each replace. In this class only GARDEN_SETUP is looked up again, by the
         * dialog event handler.
         */
        private static final String PETNAME = "Petname";
        private static final String CUTTING_HEIGHT = "CuttingHeight";
        private static final String COMPLETE = "Complete";

        private static final String TIMER_SEASONAL = "TimerSeasonal";
        private static final String TIMER_SEASONAL_AUTO = "TimerSeasonalAuto";
        private static final String TIMER_SEASONAL_MODE = "TIMER_SEASONAL_MODE";
        private static final String TIMER_SEASONAL_MONTH = "TimerSeasonalMonth";
        private static final String TIMER_SEASONAL_REGION = "TimerSeasonalRegion";

        private static final String GARDEN_SETUP = "GardenSetup";
        private static final String GARDEN_MOWING = "GardenMowing";
        private static final String GARDEN_PASSAGE = "GardenPassage";
        private static final String GARDEN_DOCKING = "GardenDocking";

        private static final String TIMER = "Timer";
        private static final String TIMER_WHICH_TIME = "TimerWhichTime";
        private static final String TIMER_TICKOFF_MOW_1 = "TimerTickoffMow1";
        private static final String TIMER_WEEK = "TimerWeek";
        private static final String TIMER_RESULTS = "TimerResults";

        /**
         * Request codes that tell the two garden dialogs apart. Each code is set on its dialog,
         * comes back as CvDialogEvent.requestCode, and in string form is also the dialog's tag.
         */
        private final int DIALOG_REQUEST_GARDEN_NARROW_PASSAGE = 926837005;
        private final int DIALOG_REQUEST_GARDEN_START_POINT = 1897427397;

        // ********************************************************
        // Class Member Method
        // ********************************************************
        // --------------------------------------------------------
        // Init Method
        // --------------------------------------------------------
        private void initHack() {
            // fm must be set first, because the pop and every later transaction in this class go
            // through it.
            fm = getSupportFragmentManager();
            // Restored steps have no listeners, so a recreated wizard starts again from the first.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            initFragmentPetname();
        }

        // --------------------------------------------------------
        // Fragment Init
        // --------------------------------------------------------
        /** 愛称 */
        private void initFragmentPetname() {

            // Pet name is committed without a back stack entry, so it is the bottom step. Back
            // from cutting height returns to it, and the back stack is empty while it is shown.
            frgPetname = new FragmentWizardPetname();

            // Event Position
            frgPetname.setOnPetnameListener(new FragmentWizardPetname.OnPetnameListener() {

                @Override
                public void onClickNext() {
                    initFragmentCuttingHeight();

                }
            });

            // Fragment
            fragTransReplace(frgPetname, PETNAME, null, false);
        }

        /** 刈高設定 */
        private void initFragmentCuttingHeight() {

            frgCuttingHeight = new FragmentWizardCuttingHeight();

            // listener
            frgCuttingHeight.setOnCuttingHeightListener(new FragmentWizardCuttingHeight.OnCuttingHeightListener() {

                @Override
                public void onClickNext() {
                    initFragmentGardenDocking();
                }

                @Override
                public void onClickBack() {
                    // Each back callback pops one entry, undoing the single replace that brought
                    // this step in. The previous step is restored with the listener it was given
                    // when built.
                    fm.popBackStack();

                }

            });

            // Fragment
            fragTransReplace(frgCuttingHeight, CUTTING_HEIGHT);
        }

        /** ai Garden 設置完了画面 */
        private void initFragmentGardenDocking() {

            frgGardenDocking = new FragmentWizardGardenDocking();

            // listener
            frgGardenDocking.setOnGardenDockingListener(new FragmentWizardGardenDocking.OnGardenDockingListener() {

                @Override
                public void onClickNext() {
                    initFragmentGarden();
                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }

            });

            // Fragment
            fragTransReplace(frgGardenDocking, GARDEN_DOCKING);
        }

        /** 設置状況確認画面 */
        private void initFragmentGarden() {

            frgGarden = new FragmentWizardGardenStatus();

            // listener
            frgGarden.setOnGardenSetupListener(new FragmentWizardGardenStatus.OnGardenSetupListener() {

                @Override
                public void onClickNext() {
                    // Next does not open a step directly. It shows the narrow passage question,
                    // and initFragmentGardenDialog picks the following step when the answer comes
                    // back over the bus.
                    showDialog(DIALOG_REQUEST_GARDEN_NARROW_PASSAGE);
                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }
            });

            // Fragment
            fragTransReplace(frgGarden, GARDEN_SETUP);
        }

        /**
         * Maps the answers to both garden dialogs to the next step. Passage yes opens the passage
         * step, whose next then asks the start point question; passage no asks that question at
         * once. Start point yes opens the mowing step, and no skips to the timer step. Events with
         * any other request code change nothing.
         */
        private void initFragmentGardenDialog(CvDialogEvent event) {
            // yes or no の判断
            if (event.requestCode == DIALOG_REQUEST_GARDEN_NARROW_PASSAGE) {

                if (event.isPositiveEvent()) {
                    // yes
                    initFragmentGardenPassage();
                } else {
                    // no
                    showDialog(DIALOG_REQUEST_GARDEN_START_POINT);
                }

            } else if (event.requestCode == DIALOG_REQUEST_GARDEN_START_POINT) {

                if (event.isPositiveEvent()) {
                    // yes
                    initFragmentGardenMowing();
                } else {
                    // no
                    initFragmentTimer();
                }
            }
        }

        /**
         * Builds a CvDialog only for the two known request codes. Any other code leaves builder
         * null, and nothing is shown. Both are confirm dialogs with yes and no buttons; the start
         * point one also shows an explanatory image.
         */
        private void showDialog(int requestCode) {

            CvDialog.Builder builder = null;

            if (requestCode == DIALOG_REQUEST_GARDEN_NARROW_PASSAGE) {

                builder = new CvDialog.Builder();
                builder.setRequestCode(requestCode);
                builder.setTitle(getString(R.string.label_confirm));
                builder.setMessage(getString(R.string.msg_narrow_passage));
                builder.setPositive(getString(R.string.label_yes));
                builder.setNegative(getString(R.string.label_no));

            } else if (requestCode == DIALOG_REQUEST_GARDEN_START_POINT) {

                builder = new CvDialog.Builder();
                builder.setRequestCode(requestCode);
                builder.setTitle(getString(R.string.label_confirm));
                builder.setMessage(getString(R.string.msg_additional_point));
                builder.setExplainImage(R.drawable.img_reference_start_points);
                builder.setPositive(getString(R.string.label_yes));
                builder.setNegative(getString(R.string.label_no));

            }

            if (builder != null) {
                DialogFragment dialog = builder.create();
                // The request code in string form becomes the dialog tag; for example, the passage
                // question is shown under the tag "926837005".
                UtilDialog.show(fm, dialog, String.valueOf(requestCode));
            }

        }

        /** 狭窄箇所設定画面 */
        private void initFragmentGardenPassage() {

            frgGardenPassage = new FragmentWizardGardenPassage();

            // listener
            frgGardenPassage.setOnGardenPassageListener(new FragmentWizardGardenPassage.OnGardenPassageListener() {

                @Override
                public void onClickNext() {
                    // Reached only after a yes to the passage question, so both dialog paths meet
                    // at the same start point question.
                    showDialog(DIALOG_REQUEST_GARDEN_START_POINT);
                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }
            });

            // Fragment
            fragTransReplace(frgGardenPassage, GARDEN_PASSAGE);
        }

        /** 芝刈・ゴミ候補場設定画面 */
        private void initFragmentGardenMowing() {

            frgGardenMowing = new FragmentWizardGardenMowing();

            // listener
            frgGardenMowing.setOnClickMowingListener(new FragmentWizardGardenMowing.OnClickMowingListener() {

                @Override
                public void onClickNext() {
                    initFragmentTimer();
                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }
            });

            // Fragment
            fragTransReplace(frgGardenMowing, GARDEN_MOWING);
        }

        /** 芝刈タイマー設定画面 */
        public void initFragmentTimer() {

            frgTimer = new FragmentWizardTimer();

            // listener
            frgTimer.setOnTimerSetupListener(new FragmentWizardTimer.OnTimerSetupListener() {

                // The position selects the path. Values other than SETUP_AUTO and SETUP_MANUAL
                // match neither branch and leave the timer step on screen.
                @Override
                public void onClickNext(int position) {
                    // 自動か手動か
                    if (position == SETUP_AUTO) {
                        // 自動
                        initFragmentTimerWhichTime();

                    } else if (position == SETUP_MANUAL) {
                        // 手動
                        initFragmentTimerWeek(SETUP_MANUAL);

                    }

                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }
            });

            // Fragment
            fragTransReplace(frgTimer, TIMER);
        }

        /** 何曜日にどのくらい芝刈をするか */
        private void initFragmentTimerWhichTime() {
            // Auto path, first part: the which-time step leads to the per-mow step, which then
            // opens the week step with SETUP_AUTO.
            frgTimerWhichTime = new FragmentWizardTimerWhichTime();

            // listener
            frgTimerWhichTime.setOnTimerWhichTimeListener(new FragmentWizardTimerWhichTime.OnTimerWhichTimeListener() {

                @Override
                public void onClickNext() {
                    iniFragmentTimerTickoffMow1();

                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }
            });

            // Fragment
            fragTransReplace(frgTimerWhichTime, TIMER_WHICH_TIME);
        }

        /** 1回あたりの芝刈時間 */
        private void iniFragmentTimerTickoffMow1() {
            frgTimerTickoffMow1 = new FragmentWizardTimerWeeklyMow();

            // listener
            frgTimerTickoffMow1.setOnTimerWeeklyMowListener(new FragmentWizardTimerWeeklyMow.OnTimerTickoffMow1Listener() {

                @Override
                public void onClickNext() {
                    // The value reaches the per-day settings activity as EXTRA_SETUP.
                    initFragmentTimerWeek(SETUP_AUTO);
                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }
            });

            // Fragment
            fragTransReplace(frgTimerTickoffMow1, TIMER_TICKOFF_MOW_1);
        }

        /** 毎時タイマー　曜日設定画面 */
        private void initFragmentTimerWeek(final int setup) {

            // The listener captures setup, so every day tapped on this week step opens the
            // settings screen with the same mode, for example 1 when it was reached through the
            // manual choice.
            frgTimerWeek = new FragmentWizardTimerWeek();

            // set listener
            frgTimerWeek.setOnTimerWeekListener(new FragmentWizardTimerWeek.OnTimerWeekListener() {

                @Override
                public void onClickWeek(int week) {

                    // The day settings open as a separate activity rather than a step. No back
                    // stack entry is added, and finishing that activity brings this week step back
                    // to the front.
                    Intent i = new Intent(getApplicationContext(), ActivityManageWizardTimerSetting.class);
                    i.putExtra(ActivityManageWizardTimerSetting.EXTRA_WEEK, week);
                    i.putExtra(ActivityManageWizardTimerSetting.EXTRA_SETUP, setup);
                    startActivity(i);
                }

                @Override
                public void onClickNext() {
                    initFragmentTimerResults();
                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }

            });

            // Fragment
            fragTransReplace(frgTimerWeek, TIMER_WEEK);
        }

        /** 集計結果 */
        private void initFragmentTimerResults() {

            frgTimerResults = new FragmentWizardTimerResults();
            frgTimerResults.setOnTimerResultsListener(new FragmentWizardTimerResults.OnTimerResultsListener() {

                @Override
                public void onClickNext() {
                    // Seasonal adjustment always follows the results step; which seasonal steps
                    // appear is decided in initSeasonalTimer.
                    initSeasonalTimer();
                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }
            });

            // Fragment
            fragTransReplace(frgTimerResults, TIMER_RESULTS);
        }

        /** 季節調整 */
        private void initSeasonalTimer() {
            // When isEU9K holds, the seasonal mode step comes first and can end the wizard without
            // region or month. Otherwise the wizard goes straight to region selection.
            if (MiimoCanPageTable.DataCluster.isEU9K()) {
                initSeasonalTimerMode();
            } else {
                initFragmentTimerSeasonalRegion();
            }

        }

        private void initSeasonalTimerMode() {
            FragmentWizardSeasonalMode f = new FragmentWizardSeasonalMode();
            // Unlike the other steps, this one gets its listener inside the argument Bundle built
            // by createBundle, so setArguments must run before the commit.
            Bundle b = FragmentWizardSeasonalMode.createBundle(new FragmentScheduleSeasonalMode.OnEventListener() {

                @Override
                public void onClickNext(Bundle bundle) {
                    // A non-null bundle continues to region selection, though the bundle itself is
                    // not passed on. A null bundle skips region and month and goes to the
                    // completion step.
                    if (bundle != null) {
                        initFragmentTimerSeasonalRegion();

                    } else {
                        initFragmentComplete();
                    }
                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }

            });
            f.setArguments(b);
            fragTransReplace(f, TIMER_SEASONAL_MODE);

        }

        private void initFragmentTimerSeasonalRegion() {
            FragmentWizardTimerSeasonalRegion f = new FragmentWizardTimerSeasonalRegion();
            f.setOnTimerSeasonalRegionListener(new FragmentScheduleSeasonalRegion.OnTimerSeasonalRegionListener() {

                @Override
                public void onClickNext(Bundle bundle) {
                    // The bundle the region step returns becomes the month step's arguments, so
                    // whatever the region step puts in it reaches the month step.
                    initFragmentTimerSeasonalMonth(bundle);
                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }
            });
            fragTransReplace(f, TIMER_SEASONAL_REGION);
        }

        /** 季節調整画面 */
        private void initFragmentTimerSeasonalMonth(Bundle bundle) {

            FragmentWizardTimerSeasonalMonth f = new FragmentWizardTimerSeasonalMonth();
            f.setArguments(bundle);
            // listener
            f.setOnTimerSeasonalMonthListener(new FragmentScheduleSeasonalMonth.OnTimerSeasonalMonthListener() {

                @Override
                public void onClickOk() {
                    // Goes through the activity field mHF, which is this same HackFragment because
                    // only initFragment assigns it.
                    mHF.initFragmentComplete();
                }

                @Override
                public void onClickBack() {
                    fm.popBackStack();
                }
            });

            // Fragment
            fragTransReplace(f, TIMER_SEASONAL_MONTH);

        }

        /** 完了画面 */
        private void initFragmentComplete() {

            // The completion step's listener ends the whole activity instead of popping, and it
            // has no back callback.
            frgComplete = new FragmentWizardComplete();

            frgComplete.setOnSetupCompleteListener(new FragmentWizardComplete.OnSetupCompleteListener() {

                @Override
                public void onComplete() {
                    finish();
                }

            });

            // Added with a back stack entry and an open transition: type 0 falls to the default
            // branch and becomes TRANSIT_FRAGMENT_OPEN.
            fragTransReplaceTransitAnim(frgComplete, COMPLETE, null, true, 0);

        }

        // --------------------------------------------------------
        // FragmentTransaction
        // --------------------------------------------------------
        private void fragTransReplace(Fragment frg, String tag, String backStackName, boolean isAddToBackStack) {

            // Replaces whatever is in frg_container with frg under tag. When isAddToBackStack is
            // set, the replace is recorded under backStackName so popBackStack undoes it. commit
            // only schedules the change, so the new step is not yet attached when this returns.
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.frg_container, frg, tag);

            if (isAddToBackStack) {
                transaction.addToBackStack(backStackName);
            }

            transaction.commit();
        }

        private void fragTransReplace(Fragment frg, String tag) {
            // Default for forward steps: one unnamed entry each. For example, after pet name,
            // cutting height and docking there are two entries, and two backs return to pet name.
            fragTransReplace(frg, tag, null, true);
        }

        private void fragTransReplaceTransitAnim(Fragment frg, String tag, String backStackName,
                boolean isAddToBackStack, final int type) {

            // Same as fragTransReplace, but sets a transition first. type 1 closes and every other
            // value opens.
            FragmentTransaction transaction = fm.beginTransaction();

            // 1 は閉じるアニメーション、それ以外は開くアニメーション
            int a;
            switch (type) {
            case 1:
                a = FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
                break;
            default:
                a = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
                break;
            }

            transaction.setTransition(a);
            transaction.replace(R.id.frg_container, frg, tag);

            if (isAddToBackStack) {
                transaction.addToBackStack(backStackName);
            }

            transaction.commit();
        }

        // ********************************************************
        // EventBus
        // ********************************************************
        // ========================================================
        // View Event
        // ========================================================
        @Subscribe
        public void onCvDialogEvent(CvDialogEvent event) {

            // Dialog events are acted on only once a fragment tagged GARDEN_SETUP exists in fm;
            // any event that arrives before the garden status step has been committed is dropped.
            if (fm.findFragmentByTag(GARDEN_SETUP) != null) {
                initFragmentGardenDialog(event);
            }
        }
    }

    // ********************************************************
    // Class Inner Member Field
    // ********************************************************
    private class ViewHolder {

        private TextView text_title;
        private TextView text_pager;
        private ImageView img_step;

    }

    private void changeActivity(Class<?> clazz) {

        final Intent i = new Intent(this, clazz);
        startActivity(i);

    }

    public void setPager(int page) {

        mVH.text_pager.setVisibility(View.VISIBLE);

        mVH.text_pager.setText(page + "/" + MAX_PAGE);

        // ↑未実装
        mVH.text_pager.setVisibility(View.GONE);

    }

    public void noPager() {

        mVH.text_pager.setVisibility(View.GONE);

    }

    /**
     * Shows the header step image with the given drawable resource id. noStepImage sets it to
     * GONE, which also removes its layout space.
     */
    public void setStepImage(final int id) {

        mVH.img_step.setVisibility(View.VISIBLE);
        mVH.img_step.setImageResource(id);

    }

    public void noStepImage() {

        mVH.img_step.setVisibility(View.GONE);

    }

}
