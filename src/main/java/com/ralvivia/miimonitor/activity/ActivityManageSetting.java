/*
 * Hosts the settings screens in one fragment container. The SCREEN_ID extra, a string resource id,
 * picks the first screen, and each screen's listener callbacks open deeper screens or go back. The
 * inner HackFragment class builds each fragment, wires its listener to its own helper methods, and
 * shows it through fragTransReplace, which adds the first fragment with no back-stack entry and
 * pushes each later one onto the back stack. Most OK and Back callbacks call popBackStack, which
 * pops one entry or finishes the activity when the stack is empty, so leaving the root screen
 * closes the activity. onCreate clears any fragments the system restored before HackFragment is
 * created, so its first add lands in an emptied container.
 */
package com.ralvivia.miimonitor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.fragment.settings.automanual.FragmentSettingMode;
import com.ralvivia.miimonitor.fragment.settings.automanual.FragmentSettingModeEdge;
import com.ralvivia.miimonitor.fragment.settings.automanual.FragmentSettingModeMowingPattern;
import com.ralvivia.miimonitor.fragment.settings.automanual.FragmentSettingModeMowingStaPoint;
import com.ralvivia.miimonitor.fragment.settings.automanual.FragmentSettingModeMowingStaPoint2;
import com.ralvivia.miimonitor.fragment.settings.automanual.FragmentSettingModeNarrow;
import com.ralvivia.miimonitor.fragment.settings.automanual.FragmentSettingModeSpiral;
import com.ralvivia.miimonitor.fragment.settings.automanual.FragmentSettingModeWire;
import com.ralvivia.miimonitor.fragment.settings.cutting.FragmentSettingCutting;
import com.ralvivia.miimonitor.fragment.settings.garden.FragmentSettingGarden;
import com.ralvivia.miimonitor.fragment.settings.garden.FragmentSettingGardenBoundaryWire;
import com.ralvivia.miimonitor.fragment.settings.garden.FragmentSettingGardenDocking;
import com.ralvivia.miimonitor.fragment.settings.garden.FragmentSettingGardenSize;
import com.ralvivia.miimonitor.fragment.settings.homing.FragmentSettingHoming;
import com.ralvivia.miimonitor.fragment.settings.homing.FragmentSettingHomingCapacity;
import com.ralvivia.miimonitor.fragment.settings.homing.FragmentSettingHomingPassage;
import com.ralvivia.miimonitor.fragment.settings.system.FragmentSettingSystem;
import com.ralvivia.miimonitor.fragment.settings.system.FragmentSettingSystemCheckPin;
import com.ralvivia.miimonitor.fragment.settings.system.FragmentSettingSystemDatetime;
import com.ralvivia.miimonitor.fragment.settings.system.FragmentSettingSystemSecurity;
import com.ralvivia.miimonitor.fragment.settings.test.FragmentSettingTest;
import com.ralvivia.miimonitor.fragment.settings.test.FragmentSettingTestCommon;
import com.ralvivia.miimonitor.fragment.settings.test.FragmentSettingTestCommon2;
import com.ralvivia.miimonitor.fragment.settings2.history.FragmentSetting2History;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.utility.UtilAppli;

public class ActivityManageSetting extends ActivityBasis {
    /**
     * Intent extra key whose int value is compared with R.string ids in initHack; for example,
     * passing R.string.label_auto_mode opens the mode screen in auto mode (0).
     */
    public static final String EXTRA_SCREEN_ID = "SCREEN_ID";

    /**
     * Application instance cast to GlobalContainer in onCreate; the cast throws ClassCastException
     * if the app's Application is a different class.
     */
    public GlobalContainer mGcontainer;

    /**
     * A new instance is made in each initFragment call, so its isFirstAdd flag is true again after
     * every onCreate.
     */
    private HackFragment mHF;
    /**
     * Stays 0 when the extra is absent; 0 matches no case in initHack, so no screen is shown.
     */
    private int mScreenId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // getIntExtra returns the default 0 when the key is missing, so the switch falls to
            // its default branch.
            mScreenId = getIntent().getIntExtra(EXTRA_SCREEN_ID, 0);
        }

        setContentView(R.layout.activity_manage_base);
        // Set before initFragment so that it is already assigned when the first fragment is built.
        mGcontainer = (GlobalContainer) getApplication();

        // フラグメントの準備
        initFragment();
    }

    /**
     * フラグメントの準備
     */
    private void initFragment() {
        // Fragments restored after recreation have no listeners, so they are cleared first.
        FragmentManager fm = getSupportFragmentManager();
        // Runs synchronously, and a null name with POP_BACK_STACK_INCLUSIVE pops every entry, so
        // the findFragmentById below sees only what is left in the container after the whole stack
        // is gone.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment restored = fm.findFragmentById(R.id.frg_container);
        if (restored != null) {
            // The removal commits asynchronously, but it is queued before the add that initHack
            // commits, so the restored fragment is gone before the new root appears.
            fm.beginTransaction().remove(restored).commit();
        }
        // Must come after the clearing above, because the helper's first transaction is a plain
        // add that assumes an empty container and an empty back stack.
        mHF = new HackFragment(this);
        mHF.initHack();
    }

    /**
     * アクティビティ生成
     */
    private void changeActivity(Class<?> activity) {
        // Starts the given activity class with an explicit intent and no extras; this activity
        // stays underneath it.
        startActivity(new Intent(this, activity));
    }

    private class HackFragment {

        /**
         * Fragment tags passed to fragTransReplace; SYSTEM_CHECKPIN and MMSP below also serve as
         * back-stack entry names used for named pops.
         */
        private static final String MODE_MOWING_STA_POINT_2 = "ModeMowingStaPoint2";
        private static final String MODE_MOWING_STA_POINT = "ModeMowingStaPoint";
        private static final String MODE_MOWING_PATTERN = "ModeMowingPattern";
        private static final String MODE_WIRE = "ModeWire";
        private static final String MODE_EDGE = "ModeEdge";
        private static final String MODE_SPIRAL = "ModeSpiral";
        private static final String MODE_NARROW = "ModeNarrow";
        private static final String AUTO_MODE = "AutoMode";
        private static final String MANUAL_MODE = "ManualMode";
        private static final String PIN_CODE = "PinCode";
        private static final String ERR_PIN_CODE = "ErrPinCode";
        private static final String GARDEN_LAYOUT = "GardenLayout";
        private static final String GARDEN_DOCKING = "GardenDocking";
        private static final String GARDEN_BOUNDARY_WIRE = "GardenBoundaryWire";
        private static final String GARDEN_SIZE = "GardenSize";
        private static final String CUTTING = "Cutting";
        private static final String HOMING = "Homing";
        private static final String HOMING_CAPACITY = "HomingCapacity";
        private static final String HOMING_PASSAGE = "HomingPassage";
        private static final String SYSTEM = "System";
        private static final String SYSTEM_SECURITY = "SystemSecurity";
        private static final String SYSTEM_DATETIME = "SystemDatetime";
        private static final String SYSTEM_LANGUAGE = "SystemLanguage";
        private static final String SYSTEM_DISPSOUND = "SystemDispsound";
        private static final String TEST = "Test";
        private static final String TEST_COMMON = "TestCommon";
        private static final String TEST_COMMON_2 = "TestCommon2";

        /**
         * Used both as the tag and as the back-stack name of the PIN check screen, so a successful
         * check can pop exactly that entry by name.
         */
        private static final String SYSTEM_CHECKPIN = "SYSTEM_CHECKPIN";

        /**
         * Back-stack name shared by both mowing-start-point screens, so one inclusive pop by this
         * name removes both entries at once.
         */
        private static final String MMSP = "MMSP";

        /**
         * True until the first transaction; that transaction is an add with no back-stack entry,
         * so the first screen becomes the root whose Back finishes the activity.
         */
        private boolean isFirstAdd = true;
        /**
         * Used only for the dealer check that decides which system settings screen comes first.
         */
        private Context mContext;

        HackFragment(Context context) {
            this.mContext = context;
        }

        /**
         * Assigned in initHack; every helper below uses it, so initHack must run before any of
         * them.
         */
        FragmentManager fm;

        // フラグメント
        FragmentSettingMode frgMode;
        /**
         * Each fragment field holds the instance most recently built by its init method and is
         * overwritten on each call.
         */
        FragmentSettingModeMowingStaPoint frgModeMowingStaPoint;
        FragmentSettingModeMowingPattern frgModeMowingPattern;
        FragmentSettingModeWire frgModeWire;
        FragmentSettingModeEdge frgModeEdge;
        FragmentSettingModeSpiral frgModeSpiral;
        FragmentSettingModeNarrow frgModeNarrow;

        FragmentSettingHoming frgHoming;
        FragmentSettingHomingCapacity frgHomingCapacity;
        FragmentSettingHomingPassage frgHomingPassage;

        FragmentSettingCutting frgCutting;

        FragmentSettingGarden frgGarden;
        FragmentSettingGardenDocking frgGardenDocking;
        FragmentSettingGardenBoundaryWire frgGardenBoundaryWire;
        FragmentSettingGardenSize frgGardenSize;

        FragmentSettingTest frgTest;
        FragmentSettingTestCommon frgTestCommon;
        FragmentSettingTestCommon2 frgTestCommon2;

        /**
         * Chooses the root screen from mScreenId; the chosen init method is the first to call
         * fragTransReplace, so its fragment is added without a back-stack entry.
         */
        private void initHack() {
            // フラグメント
            fm = getSupportFragmentManager();

            // Cases are string resource ids, for example R.string.label_manual_mode calls
            // initFragmentSettingMode(1); any other value, including the default 0, shows nothing.
            switch (mScreenId) {
                case R.string.label_auto_mode: // 自動モード
                    initFragmentSettingMode(0);
                    break;
                case R.string.label_manual_mode: // 手動モード
                    initFragmentSettingMode(1);
                    break;
                case R.string.label_homing_setup: // ホーミング設定
                    initFragmentSettingHoming();
                    break;
                case R.string.label_cutting_height: // 芝刈高さ
                    initFragmentSettingCutting();
                    break;
                case R.string.label_garden_layout: // ガーデンレイアウト
                    initFragmentSettingGarden();
                    break;
                case R.string.label_test: // テスト
                    initFragmentSettingTest();
                    break;
                case R.string.label_system_settings: // システム設定
                    // Dealers get the system menu as the root; everyone else gets the date and
                    // time screen directly as the root, so its Set or Back finishes the activity.
                    if (UtilAppli.isDealer(mContext)) {
                        initFragmentSystemSetting();
                    } else {
                        initFragmentSystemDatetime();
                    }
                    break;
                case R.string.label_history: // 履歴
                    initFragmentSettingHistory();
                    break;
                case R.string.label_mowing_start_points: // 芝刈開始地点
                    // Opening the start-point screen as the root makes it the un-stacked first
                    // add, which changes how the second start-point screen's OK behaves.
                    initFragmentModeMowingStaPoint();
                    break;
                default:
                    break;
            }

        }

        // 設定（自動/手動）
        private void initFragmentSettingMode(int screen) {
            // Builds the mode menu; setMode receives 0 for auto or 1 for manual as chosen in
            // initHack.
            frgMode = new FragmentSettingMode();
            frgMode.setMode(screen);

            // Sub-screens opened from this menu receive the screenId reported by the menu and are
            // pushed, so their OK or Back pops back here.
            frgMode.setOnSettingModeListener(new FragmentSettingMode.OnSettingModeListener() {

                @Override
                public void onClickMowingStartPoints() {
                    initFragmentModeMowingStaPoint();
                }

                @Override
                public void onClickMowingPattern(int screenId) {
                    initFragmentModeMowingPattern(screenId);
                }

                @Override
                public void onClickWireOverrap(int screenId) {
                    initFragmentModeWire(screenId);
                }

                @Override
                public void onClickEdgeCutting(int screenId) {
                    initFragmentModeEdge(screenId);
                }

                @Override
                public void onClickSpiralCutting(int screenId) {
                    initFragmentModeSpiral(screenId);
                }

                @Override
                public void onClickNarrowPassage() {
                    initFragmentModeNarrow();
                }

                @Override
                public void onClickBack() {
                    // This menu is the root screen, so Back leaves the activity instead of
                    // popping.
                    finish();
                }

            });

            // screen 1 uses the manual tag and any other value uses the auto tag.
            fragTransReplace(frgMode, screen == 1 ? MANUAL_MODE : AUTO_MODE, null, false);
        }

        // 設定（芝刈開始地点）
        private void initFragmentModeMowingStaPoint() {
            // First of two start-point screens; its Next hands the collected builder to the second
            // screen.
            frgModeMowingStaPoint = new FragmentSettingModeMowingStaPoint();
            frgModeMowingStaPoint.setOnClickMowingListener(new FragmentSettingModeMowingStaPoint.OnClickMowingListener() {
                @Override
                public void onClickNext(MiimoCanManager.Builder builder) {
                    Bundle bundle = new Bundle();
                    // The builder travels as a Serializable argument under this key, so the second
                    // screen reads it from its arguments rather than from a setter.
                    bundle.putSerializable("BUNDLE_KEY_BUILDER", builder);
                    FragmentSettingModeMowingStaPoint2 frg = new FragmentSettingModeMowingStaPoint2();
                    frg.setOnClickMowingListener(new FragmentSettingModeMowingStaPoint2.OnClickMowingListener() {
                        @Override
                        public void onClickOk() {
                            // Opened from the mode menu, both start-point screens are pushed under
                            // MMSP, so the count is 2 and the inclusive pop removes both and
                            // returns to the menu; opened as the root, only the second screen is
                            // stacked, so the count is 1 and the activity finishes.
                            if (fm.getBackStackEntryCount() >= 2) { // ＭＭＳＰ２階層だけ
                                fm.popBackStack(MMSP, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            } else {
                                finish();
                            }
                        }

                        @Override
                        public void onClickBack() {
                            popBackStack();
                        }
                    });
                    frg.setArguments(bundle);
                    // Pushed under the same MMSP name as the first screen so the inclusive pop in
                    // onClickOk clears both.
                    fragTransReplace(frg, MODE_MOWING_STA_POINT_2, MMSP, true);
                }

                @Override
                public void onClickBack() {
                    // Back from the first start-point screen pops one entry, or finishes when this
                    // screen is the root.
                    popBackStack();
                }
            });
            // Passes isStack true, but whether an entry is pushed depends on isFirstAdd in
            // fragTransReplace.
            fragTransReplace(frgModeMowingStaPoint, MODE_MOWING_STA_POINT, MMSP, true);
        }

        // 設定（刈り取りパターン）
        private void initFragmentModeMowingPattern(int screenId) {
            frgModeMowingPattern = new FragmentSettingModeMowingPattern();
            // The screenId forwarded from the mode menu's callback.
            frgModeMowingPattern.setMode(screenId);
            frgModeMowingPattern.setOnClickMowingListener(new FragmentSettingModeMowingPattern.OnClickMowingListener() {
                @Override
                public void onClickOk() {
                    // OK and Back both pop one entry and return to the mode menu.
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            // The two-argument overload pushes under a null back-stack name.
            fragTransReplace(frgModeMowingPattern, MODE_MOWING_PATTERN);
        }

        // 設定（ワイヤーオーバーラップ）
        private void initFragmentModeWire(int screenId) {
            frgModeWire = new FragmentSettingModeWire();
            // The screenId forwarded from the mode menu's callback.
            frgModeWire.setMode(screenId);
            frgModeWire.setOnClickWireListener(new FragmentSettingModeWire.OnClickWireListener() {
                @Override
                public void onClickOk() {
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frgModeWire, MODE_WIRE);
        }

        // 設定（刈り取り）ワイヤーエッジカット
        private void initFragmentModeEdge(int screenId) {
            frgModeEdge = new FragmentSettingModeEdge();
            // The screenId forwarded from the mode menu's callback.
            frgModeEdge.setMode(screenId);
            frgModeEdge.setOnClickEdgeListener(new FragmentSettingModeEdge.OnClickEdgeListener() {
                @Override
                public void onClickOk() {
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frgModeEdge, MODE_EDGE);
        }

        // 設定（刈り取り）スパイラルカット
        private void initFragmentModeSpiral(int screenId) {
            frgModeSpiral = new FragmentSettingModeSpiral();
            // The screenId forwarded from the mode menu's callback.
            frgModeSpiral.setMode(screenId);
            frgModeSpiral.setOnClickSpiralListener(new FragmentSettingModeSpiral.OnClickSpiralListener() {
                @Override
                public void onClickOk() {
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frgModeSpiral, MODE_SPIRAL);
        }

        // 設定（狭い通路通過）
        private void initFragmentModeNarrow() {
            frgModeNarrow = new FragmentSettingModeNarrow();
            // Unlike the other sub-screens, this one is built without a screenId.
            frgModeNarrow.setOnClickNarrowListener(new FragmentSettingModeNarrow.OnClickNarrowListener() {
                @Override
                public void onClickOk() {
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frgModeNarrow, MODE_NARROW);
        }

        // ガーデンレイアウト
        private void initFragmentSettingGarden() {
            // Garden menu root; each of its three items pushes a sub-screen whose OK or Back pops
            // back here.
            frgGarden = new FragmentSettingGarden();
            frgGarden.setOnSettingGardenListener(new FragmentSettingGarden.OnSettingGardenListener() {

                @Override
                public void onClickDocking() {
                    initFragmentGardenDocking();
                }

                @Override
                public void onClickBoundaryWire() {
                    initFragmentGardenBoundaryWire();
                }

                @Override
                public void onClickGardenSize() {
                    initFragmentGardenSize();
                }

                @Override
                public void onClickBack() {
                    // Root screen, so Back ends the activity.
                    finish();
                }
            });
            // Opened only from initHack, so this is the first add and gets no back-stack entry.
            fragTransReplace(frgGarden, GARDEN_LAYOUT, null, false);
        }

        // 設定（ガーデンレイアウト）ドッキング
        private void initFragmentGardenDocking() {
            frgGardenDocking = new FragmentSettingGardenDocking();
            frgGardenDocking.setOnClickDockingListener(new FragmentSettingGardenDocking.OnClickDockingListener() {
                @Override
                public void onClickOk() {
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frgGardenDocking, GARDEN_DOCKING);
        }

        // 設定（ガーデンレイアウト）境界線ワイヤー
        private void initFragmentGardenBoundaryWire() {
            frgGardenBoundaryWire = new FragmentSettingGardenBoundaryWire();
            frgGardenBoundaryWire.setOnClickBoundaryWireListener(new FragmentSettingGardenBoundaryWire.OnClickBoundaryWireListener() {
                @Override
                public void onClickOk() {
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frgGardenBoundaryWire, GARDEN_BOUNDARY_WIRE);
        }

        // 設定（ガーデンレイアウト）ガーデンサイズ
        private void initFragmentGardenSize() {
            frgGardenSize = new FragmentSettingGardenSize();
            frgGardenSize.setOnClickGardenSizeListener(new FragmentSettingGardenSize.OnClickGardenSizeListener() {
                @Override
                public void onClickOk() {
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frgGardenSize, GARDEN_SIZE);
        }

        // 刈取高さ
        private void initFragmentSettingCutting() {
            frgCutting = new FragmentSettingCutting();
            frgCutting.setOnClickCuttingListener(new FragmentSettingCutting.OnClickCuttingListener() {
                @Override
                public void onClickOk() {
                    // Cutting height is a single root screen, so both OK and Back finish the
                    // activity.
                    finish();
                }

                @Override
                public void onClickBack() {
                    finish();
                }
            });
            fragTransReplace(frgCutting, CUTTING, null, false);
        }

        // ホーミング
        private void initFragmentSettingHoming() {
            frgHoming = new FragmentSettingHoming();
            // Homing menu root; capacity and passage screens are pushed and pop back here.
            frgHoming.setOnSettingHomingListener(new FragmentSettingHoming.OnSettingHomingListener() {
                @Override
                public void onClickCapacity() {
                    initFragmentHomingCapacity();
                }

                @Override
                public void onClickPassage() {
                    initFragmentHomingPassage();
                }

                @Override
                public void onClickBack() {
                    // Root screen, so Back ends the activity.
                    finish();
                }
            });
            fragTransReplace(frgHoming, HOMING, null, false);
        }

        // 設定（ホーミング）ホーミング容量
        private void initFragmentHomingCapacity() {
            frgHomingCapacity = new FragmentSettingHomingCapacity();
            frgHomingCapacity.setOnClickCapacityListener(new FragmentSettingHomingCapacity.OnClickCapacityListener() {
                @Override
                public void onClickOk() {
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frgHomingCapacity, HOMING_CAPACITY);
        }

        // 設定（ホーミング）ホーミング経路
        private void initFragmentHomingPassage() {
            frgHomingPassage = new FragmentSettingHomingPassage();
            frgHomingPassage.setOnClickPassageListener(new FragmentSettingHomingPassage.OnClickPassageListener() {
                @Override
                public void onClickOk() {
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frgHomingPassage, HOMING_PASSAGE);
        }

        // システム設定 ビュー
        private void initFragmentSystemSetting() {

            // System menu, built only for dealers; as the root it has no back-stack entry.
            FragmentSettingSystem sys = new FragmentSettingSystem();
            sys.setOnSettingSystemListener(new FragmentSettingSystem.OnSettingSystemListener() {
                @Override
                public void onClickDateTime() {
                    initFragmentSystemDatetime();
                }

                @Override
                public void onClickSecurity() {
                    // Security settings go through the PIN check screen first.
                    initFragmentSystemCheckPin();
                }

                @Override
                public void onClickLanguage() {
                }

                @Override
                public void onClickDispSound() {
                }

                @Override
                public void onClickBack() {
                    // As the root, the back stack is empty here, so popBackStack finishes the
                    // activity.
                    popBackStack();
                }
            });
            // When this is the first add, the empty-string key is not used because no back-stack
            // entry is made.
            fragTransReplace(sys, SYSTEM_DATETIME, "", false);
        }

        // システム設定 日時
        private void initFragmentSystemDatetime() {
            // Reached either from the dealer menu, where it is pushed under the name "", or
            // directly as the root.
            FragmentSettingSystemDatetime frg = new FragmentSettingSystemDatetime();
            frg.setOnClickDatetimeListener(new FragmentSettingSystemDatetime.OnClickDatetimeListener() {
                @Override
                public void onClickSet() {
                    // Set and Back both pop; as the root, the stack is empty, so they finish the
                    // activity.
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frg, SYSTEM_DATETIME, "", false);
        }

        // システム設定 セキュリティチェック
        private void initFragmentSystemCheckPin() {
            FragmentSettingSystemCheckPin frg = new FragmentSettingSystemCheckPin();
            frg.setOnClickSecurityListener(new FragmentSettingSystemCheckPin.OnClickSecurityListener() {
                @Override
                public void onClickSet() {
                    // Removes the PIN check entry before showing the security screen, so Back from
                    // the security screen returns to the system menu rather than to the PIN check;
                    // the pop and the following commit are queued and run in that order.
                    fm.popBackStack(SYSTEM_CHECKPIN, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    initFragmentSystemSecurity();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            // Pushed under SYSTEM_CHECKPIN so that onClickSet above can pop it by name.
            fragTransReplace(frg, SYSTEM_CHECKPIN, SYSTEM_CHECKPIN, false);
        }

        // システム設定 セキュリティ
        private void initFragmentSystemSecurity() {
            FragmentSettingSystemSecurity frg = new FragmentSettingSystemSecurity();
            frg.setOnClickSecurityListener(new FragmentSettingSystemSecurity.OnClickSecurityListener() {
                @Override
                public void onClickSet() {
                    // Set and Back both pop one entry, which returns to the system menu because
                    // the PIN check entry was already removed.
                    popBackStack();
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frg, SYSTEM_DATETIME, "", false);
        }

        // テスト
        private void initFragmentSettingTest() {
            // Test menu; a fresh instance is built each time this runs, including from the second
            // test screen's Start.
            frgTest = new FragmentSettingTest();
            frgTest.setOnSettingTestListener(new FragmentSettingTest.OnSettingTestListener() {
                @Override
                public void onClickStartPoint() {
                    // Screen IDs passed on to the common test screen.
                    initFragmentTestCommon(FragmentSettingTestCommon.SCREEN_ID_START_POINT);
                }

                @Override
                public void onClickHome() {
                    initFragmentTestCommon(FragmentSettingTestCommon.SCREEN_ID_HOME);
                }

                @Override
                public void onClickThenHome() {
                    initFragmentTestCommon(FragmentSettingTestCommon.SCREEN_ID_THEN_HOME);
                }

                @Override
                public void onClickBack() {
                    finish();
                }
            });
            fragTransReplace(frgTest, TEST, null, false);
        }

        // テスト共通
        private void initFragmentTestCommon(int screenId) {
            frgTestCommon = new FragmentSettingTestCommon();
            frgTestCommon.setScreenId(screenId);
            frgTestCommon.setOnClickTestListener(new FragmentSettingTestCommon.OnClickTestListener() {
                @Override
                public void onClickOk(int screenId, int selectPosition, String selectItem) {
                    // Carries the screen id and the chosen position and item forward to the second
                    // test screen.
                    initFragmentTestCommon2(screenId, selectPosition, selectItem);
                }

                @Override
                public void onClickBack() {
                    popBackStack();
                }
            });
            fragTransReplace(frgTestCommon, TEST_COMMON);
        }

        // テスト共通2
        private void initFragmentTestCommon2(int screenId, int selectPosition, String selectItem) {
            frgTestCommon2 = new FragmentSettingTestCommon2();
            // These values come unchanged from the first test screen's OK callback.
            frgTestCommon2.setScreenId(screenId);
            frgTestCommon2.setSelectPosition(selectPosition);
            frgTestCommon2.setSelectItem(selectItem);
            frgTestCommon2.setOnClickTestListener(new FragmentSettingTestCommon2.OnClickTestListener() {
                @Override
                public void onClickStart() {
                    // Start builds a new test menu and pushes it on top of the stack, so the
                    // earlier test screens remain beneath it and Back from the new menu pops to
                    // the previous entry.
                    initFragmentSettingTest();
                }

                @Override
                public void onClickBack() {
                    // Back pops one entry, returning to the first test screen.
                    popBackStack();
                }
            });
            fragTransReplace(frgTestCommon2, TEST_COMMON_2);
        }

        // 履歴
        private void initFragmentSettingHistory() {
            // History is a single root screen; OK and Back both finish the activity.
            FragmentSetting2History frg = new FragmentSetting2History();
            frg.setOnClickHistoryListener(new FragmentSetting2History.OnClickHistoryListener() {
                @Override
                public void onClickOk() {
                    finish();
                }

                @Override
                public void onClickBack() {
                    finish();
                }
            });
            fragTransReplace(frg, "HISTORY", null, false);
        }

        /**
         * 基本のフラグメント入れ替え
         */
        private void fragTransReplace(Fragment fragment, String tag, String key, boolean isStack) {
            // Each call commits its own transaction on fm; commits are asynchronous and run in
            // call order.
            FragmentTransaction ft = fm.beginTransaction();
            if (isFirstAdd) {
                isFirstAdd = false;
                // Only the first transaction for this helper instance adds without a back-stack
                // entry, so it becomes the screen that finishes the activity on Back.
                ft.add(R.id.frg_container, fragment, tag);
            } else {
                // Every later fragment is recorded under key, which may be null, "", MMSP or
                // SYSTEM_CHECKPIN; the named pops elsewhere in this class find entries by these
                // keys.
                ft.addToBackStack(key);
                ft.replace(R.id.frg_container, fragment, tag);
            }
            ft.commit();
        }

        private void fragTransReplace(Fragment fragment, String tag) {
            // Shortcut for a pushed screen with no back-stack name.
            fragTransReplace(fragment, tag, null, true);
        }

        private void popBackStack() {
            // Pops one entry while any exist; with none left, the visible screen is the root added
            // without an entry, so the activity finishes instead.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                finish();
            }
        }
    }

}
