/*
 * Serves as the application object and shared singleton for the game. It sets game-type flags from
 * the package name, loads extra sound effects, and runs the login call. The login result decides
 * whether fresh system data is written to an offline JSON cache or the cached data is read back.
 * It then posts queued startup tasks, loads the game once and passes the response to the game
 * controller. Later it pushes change events to the server at intervals and reconciles the returned
 * values. A 2-second timer shows login dialogs one per tick, guarded by the shared showingDialog
 * flag and the pendingMandatoryNotices list.
 */
package com.belratix.dolphin;

import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.AppConstantsBase;
import com.belratix.base.BitakHubManager;
import com.belratix.base.ConfigManager;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.AnnouncementDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.RateUsDialogView;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.QuestCompletionNotice;
import com.belratix.dolphin.model.QuestIntroNotice;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.dolphin.view.GiftSaleDialogView;
import com.belratix.dolphin.view.LimitedTimeItemDialogView;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.RewardBillboardPrimitive;
import com.belratix.dolphin.view.SaleDialogView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AppBase extends RootAppBase {
    /**
     * Returns the object stored by onCreate, so it returns null until the application has been
     * created.
     */
    public static AppBase instance() {
        return instance;
    }

    public GLView eaglView;
    protected static AppBase instance = null;
    public static boolean hasNotifiedTapjoy;
    /**
     * Becomes true once processTaskQueue has run and never goes back, so tasks enqueued after that
     * point are dropped rather than run.
     */
    private boolean taskLoaded = false;
    private List<Runnable> taskQueue = new ArrayList<Runnable>();

    /**
     * True only while showDialogOnLogin is choosing and showing a dialog; every return after it is
     * set puts it back to false, so ticks that overlap return at once.
     */
    private volatile Boolean showingDialog = false;
    private boolean firstCall = true;
    public Timer dialogTimer;
    /**
     * Notices copied out of GameContext on each login-dialog pass; one is taken from the front per
     * pass.
     */
    ArrayList<Object> pendingMandatoryNotices = new ArrayList<Object>();


    public static int toolsSlideSound;

    public static int menuSlideOutSound;

    public static int menuSlideInSound;

    public static int menuFlipOverSound;


    /**
     * Zero means showDialogOnLogin has not run yet; otherwise it holds the time of the first call
     * in milliseconds, which starts the 2000 ms grace period.
     */
    private double firstCallTime = 0.0;

    /**
     * Each sample is registered in loadedSounds under its raw resource name after the base sounds
     * load; SOUNDS_LOADED is turned on only after all four load requests, and canPlaySound checks
     * it.
     */
    @Override
    public void loadSound() {
        super.loadSound();

        toolsSlideSound = soundPool.load(this, R.raw.action_menu_slide_in, 1);
        loadedSounds.put("action_menu_slide_in", toolsSlideSound);

        menuSlideOutSound = soundPool.load(this, R.raw.main_menu_slide_out, 1);
        loadedSounds.put("main_menu_slide_out", menuSlideOutSound);

        menuSlideInSound = soundPool.load(this, R.raw.main_menu_slide_in, 1);
        loadedSounds.put("main_menu_slide_in", menuSlideInSound);

        menuFlipOverSound = soundPool.load(this, R.raw.main_menu_flip, 1);
        loadedSounds.put("main_menu_flip", menuFlipOverSound);

        ConfigManager.instance().turnOn("SOUNDS_LOADED");
    }

    @Override
    public boolean canPlaySound() {
        // Gives true only when the sounds flag is on and a user exists with effects enabled, so
        // before login (null userInfo) nothing plays.
        if (ConfigManager.instance().boolValue("SOUNDS_LOADED")) {

            UserInfo user = GameContext.instance().userInfo;
            if (user != null && user.isEffectsSoundEnabled()) {
                return true;
            } else {
                return false;
            }

        }
        return false;
    }


    @Override
    public void login() {
        RootAppBase.isNetworkAlive = false; // no save starts while the login is out; a successful one sets it
        // The reply goes to completedLoginApiCall, which stores it and processes it at once.
        StormApi.instance().login(this, new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap data) {

                completedLoginApiCall(data);
            }
        });
    }

    /**
     * Clears the busy indicator and records the login time. It stores the result and
     * apiCallCompleted so that processLoginResponseIfReady can process it again, then processes it
     * directly.
     */
    public void completedLoginApiCall(StormHashMap data) {
        ViewUtil.setProcessing(false);
        GameContext.instance().updateLoginTime();
        apiCallCompleted = true;
        loginCallResult = data;
        processLoginResponse(data);
    }



    @Override
    public void onCreate() {

        // Set before super.onCreate so that anything the base class reaches through instance()
        // during its own setup gets this object rather than null.
        instance = this;
        super.onCreate();

        // The substring checks run in order and the first match wins; a package name matching none
        // leaves every flag as it was.
        String packageName = getApplicationInfo().packageName;

        if(packageName.contains("farmstory")){
            RootAppBase.FARM_STORY = true;
        }else if(packageName.contains("citystory")){
            RootAppBase.CITY_STORY = true;
        }else if(packageName.contains("restaurantstory")){
            RootAppBase.RESTAURANT_STORY = true;
        }else if(packageName.contains("bakerystory")){
            RootAppBase.BAKERY_STORY = true;
            RootAppBase.RESTAURANT_STORY = true;
        }else if(packageName.contains("treasurestory")){
            RootAppBase.TREASURE_STORY = true;
        }else if(packageName.contains("fashionstory")){
            RootAppBase.FASHION_STORY = true;
        }else if(packageName.contains("zoostory") && !packageName.contains("zoostory2")){
            RootAppBase.ZOO_STORY = true;
            RootAppBase.ANIMAL_STORY = true;
        }else if(packageName.contains("zoostory2")){
            RootAppBase.ZOO_STORY2 = true;
            RootAppBase.ANIMAL_STORY = true;
        }else if(packageName.contains("petshop")){
            RootAppBase.PETSHOP_STORY = true;
            RootAppBase.ANIMAL_STORY = true;
            RootAppBase.NEW_ITEM_MOVE_MODE = true;
            RootAppBase.USE_BLOCK_EXPANSION = true;
        }else if(packageName.contains("nightclubstory")){
            RootAppBase.NIGHTCLUB_STORY = true;
        }else if(packageName.contains("empirestory")){
            RootAppBase.EMPIRE_STORY = true;
        }else if(packageName.contains("mobsterwars")){
            RootAppBase.CRIME_STORY = true;
            RootAppBase.RPG_STORY = true;
        }

        // Makes this object the delegate of the API singleton.
        StormApi.instance().delegate = this;

        processingView = null;

        hasNotifiedTapjoy = false;

        TextureManager.instance.setTextureGPUCacheTimeout(15.0f);

        // thread priority
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }


    @Override
    public void trimMemory() {
        super.trimMemory();
    }


    @Override
    public void onTerminate(){
        super.onTerminate();

        // Flushes first so that any change events it produces are counted by hasChangeEvents
        // below; the null delegate means no reply is handled.
        GameController.instance().flushPendingStateChanges();

        if (GameContext.instance().hasChangeEvents()) {
            // force to save state to server
            StormApi.instance().applyChanges(null);
        }
    }



    public static String MEMORY_TAG = "S8Memory";


    public static String TIME_TAG = "S8Time";

    private static long timerStart = System.nanoTime();
    private static long timerLast = System.nanoTime();

    public static void printInfo(String desc) {
    }

    public static void markTime(String marker) {

        markTime(marker, false);
    }
    public static void markTime(String marker, boolean reset) {
    }

    public static float getMem(){
        // Converts bytes to megabytes as a float, for example 52,428,800 bytes becomes 50.0.
        return Debug.getNativeHeapAllocatedSize() / (1024 * 1024.0f);
    }

    public static String getTime() {
        // Drops the first seven digits of the millisecond count; with a 13-digit value the last
        // six digits remain, so the result repeats every 1,000,000 ms.
        String all = String.valueOf(System.currentTimeMillis());
        return all.substring(7);
    }

    public static String memUsageInfo() {

        // Each figure is divided by 1024 * 1024 to give megabytes before formatting to two
        // decimals.
        double availMem = getAvailableMemory() / (1024 * 1024.0f);
        double vmMem = getVMAllocatedMemory() / (1024 * 1024.0f);
        double textureMem = TextureManager.instance.memoryUsed() / (1024 * 1024.0f);
        double bitmapMem = S8Bitmap.memUsage() / (1024 * 1024.0f);
        double taMem = getTotalAllocatedMemory() / (1024 * 1024.0f);
        double saMem = getSysAvailMemory() / (1024 * 1024.0f);

        // Locale.ENGLISH keeps the decimal separator a dot regardless of the device locale
        String s = String.format(Locale.ENGLISH, "AM:%6.2fMB VM:%6.2fMB TX:%6.2fMB BM:%6.2fMB TA:%6.2fMB SA:%7.2fMB",
                availMem, vmMem, textureMem, bitmapMem, taMem, saMem);

        return s;

    }

    public static void printMemUsage(String location){
        Log.d(MEMORY_TAG, location + ": " + memUsageInfo());
    }


    /**
     * Returns silently when callSucceeded rejects the data, and shows "Login Failed" when the
     * server reports failure. Otherwise it syncs the offline cache, releases queued tasks, enables
     * saving, loads the game once and hands the data to the game controller.
     */
    public void processLoginResponse(StormHashMap data) {

        boolean isResult = StormApiBase.callSucceeded(data);

        if (isResult == false)
            return;

        boolean isSuccess = data.getBoolean("success");

        if (isSuccess == false) {
            showConnectionError("Login Failed");
            return;
        }

        GameContext gc = GameContext.instance();

        // check whether systemDataVersion is the same as the cached one
        String systemDataVersion = preferences.getString("systemDataVersion", "");
        // A mismatch means the response carries new system data, which is written to disk; a match
        // means the response may omit it, so the disk cache fills the gaps.
        if (gc.systemDataVersion.equals(systemDataVersion) == false) {

            // if not equal, need to save cached new system data
            AppBase.markTime("start writing offline JSON cache");
            // The cached fields take the same references as the live ones, so memory needs no
            // reload from disk until the next login.
            gc.cachedSystemDataVersion = gc.systemDataVersion;
            gc.cachedItems = gc.items;
            gc.cachedCategorySlots = gc.categorySlots;
            gc.cachedQuests = gc.quests;

            boolean fileSaved = false;

            try {
                // On a successful write the stored JSON string is released; if the write throws,
                // the catch below logs it and leaves the string and the preference unchanged.
                fileSaved = GameContextOfflineCacheManager.instance().writeJsonToDisk(StormApi.instance().cachedJsonString);

                StormApi.instance().cachedJsonString = null;

                SharedPreferences.Editor editor = preferences.edit();

                synchronized (preferences) {
                    // in case file was not saved - store something in here other than "",
                    // so when we read this value, we know not to try and read the cache file.
                    editor.putString("systemDataVersion",
                            fileSaved?StormApi.instance().cachedSystemDataVersion:"0");

                    StormApi.instance().cachedSystemDataVersion = null;

                    // apply() commits asynchronously; the API's cached version is cleared just
                    // before so it is stored only once.
                    editor.apply();
                }
            }catch(Exception e) {
                Log.d("Storm8", e.toString(), e.getCause());
            }

            AppBase.markTime("finish writing offline JSON cache");
        } else {
            /// read cache system data
            AppBase.markTime("start reading offline JSON cache");
            // Fills GameContext's cached fields from the disk file; the live fields below fall
            // back to them only where this login left them null.
            populateCachedData(GameContextOfflineCacheManager.instance().readJsonFromDisk());
            AppBase.markTime("end reading offline JSON cache");

            if (gc.items == null) {
                gc.items = gc.cachedItems;
                // Items from the cache need their indexes rebuilt, because buildItemIndexes is
                // otherwise only reached where the items arrive.
                gc.buildItemIndexes(gc.items);
            }

            if (gc.categorySlots == null)
                gc.categorySlots = gc.cachedCategorySlots;

            if (gc.quests == null)
                gc.quests = gc.cachedQuests;

            // Without items or category slots the game cannot load, so it stops here before the
            // task queue and isNetworkAlive are touched, which keeps saving disabled.
            if (gc.items == null || gc.categorySlots == null) {
                showConnectionError("Prefetch Failed");
                return;
            }
        }

        // Startup tasks wait until system data is in place, then are posted in the order they were
        // queued.
        processTaskQueue();

        // Lets saveFarmStateToServer send changes again; login cleared it before the request.
        RootAppBase.isNetworkAlive = true;

        //load appConstants
        AppConstantsBase appConstants = gc.appConstants;
        appConstants.googleAnalyticsAccountId.length();

        DriveEngine.currentScene.camera.cameraSlope = appConstants.cameraSlope();

        //handle login info
        GameController gameController = GameController.instance();

        // Initialization and loadGame run only on the first successful login of the process; later
        // logins go straight to the controller below.
        if(RootAppBase.hasLoaded == false){
            RootAppBase.hasLoaded = true;

            GameActivity activity = CallCenter.getGameActivity();

            if(activity != null && activity.getContext() != null){

                activity.initialize();

                gameController.loadGame();

                // Resumes the game only if the activity is currently in the foreground.
                if(activity.isActive()){
                    GameController.instance().gameResumed();
                }
            }

        }

        gameController.processLoginResponse(data);

        /// reset QuestManager's blockNotification status
        QuestManager.instance().setBlockNotifications(false);
        QuestManager.instance().resetCurrentQuests(); // the new login's quests and progress
    }

    /**
     * Both the login reply (apiCallCompleted) and the disk cache (offlineCachePopulated) must be
     * ready. If the reply comes first nothing happens, and the later call processes the stored
     * result. The stored result is cleared afterwards to free it.
     */
    public void processLoginResponseIfReady() {

        if (apiCallCompleted && offlineCachePopulated) {
            processLoginResponse(loginCallResult);
            loginCallResult = null;
        }
    }

    /**
     * Before processTaskQueue has run, runnables are collected in order; after it they are
     * ignored, not run.
     */
    public void enqueueTask(Runnable runnable) {
        if (taskLoaded)
            return;

        if(taskQueue == null)
            taskQueue = new ArrayList<Runnable>();

        taskQueue.add(runnable);
    }

    public void processTaskQueue() {
        if (taskLoaded) return;

        if (taskQueue != null) {
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one; each runnable runs there later, in list order.
            Handler handler = new Handler();

            for (Runnable runnable : taskQueue) {
                handler.post(runnable);
            }
        }

        taskLoaded = true;
    }


    /**
     * A null map (no cache file) marks the cache ready at once so processLoginResponseIfReady is
     * not blocked. Otherwise the map is parsed into a separate GameContext so the shared one is
     * not touched off the UI thread.
     */
    @Override
    protected void populateCachedData(StormHashMap hashMap) {
        if(hashMap == null){
            offlineCachePopulated = true;
            return;
        }

        final GameContext gcTmp = new GameContext();
        gcTmp.mergeChanges(hashMap);

        RootAppBase.runOnUiThread(new Runnable() {
            public void run() {
                GameContext gc = GameContext.instance();
                gc.cachedSystemDataVersion = gcTmp.systemDataVersion;
                gc.cachedItems = gcTmp.items;
                gc.cachedCategorySlots = gcTmp.categorySlots;
                gc.cachedQuests = gcTmp.quests;
                // Set last, after the four cached fields are copied, so a check of the flag never
                // sees half-copied data.
                offlineCachePopulated = true;
            }
        }, true);
    }

    /**
     * Does nothing until a login has set isNetworkAlive. The interval is in seconds and drops to 2
     * while a bitak is pending.
     */
    public void saveFarmStateToServer() {

        if (!RootAppBase.isNetworkAlive)
            return;

        //Check if need to save bitak
        boolean hasPendingBitak = BitakHubManager.hasPendingBitak();

        long now = System.currentTimeMillis() / 1000;
        long syncInterval = GameContext.instance().appConstants.changeEventSyncInterval;

        if(hasPendingBitak) {
            syncInterval = 2;
        }

        // With nothing to send, syncTime moves to now, so the next change waits a full interval
        // before it is sent.
        if (GameContext.instance().hasChangeEvents() == false && hasPendingBitak == false) {
            syncTime = now;
            return;
        }

        // Strict comparison: with syncTime 100 and interval 30, a call at 130 waits and one at 131
        // sends.
        if (syncTime+syncInterval < now) {
            syncTime = now;

            /// mark the interactive rewards as sent to the server
            InteractiveReward.instance().interactiveRewardDriveStar().markAsSentToServer();

            StormApi.instance().applyChanges(new StormApiRequestDelegate() {
                public void apiCalledWithResult(StormHashMap data) {

                    receiveSaveFarmStateResponse(data);
                }
            });
        }
    }

    public void receiveSaveFarmStateResponse(StormHashMap data) {
        ViewUtil.setProcessing(false); // raised while a bought coin pack waits for its save

        boolean isResult = StormApiBase.callSucceeded(data);
        if (isResult == false)
            return;

        boolean isSuccess = data.getBoolean("success");
        // A connection error shows the connection dialog; any other failure shows the out-of-sync
        // dialog. Both then complete the tutorial and skip all reconciliation.
        if (isSuccess == false) {

            boolean connectionError = data.getBoolean("connectionError");

            if (connectionError) {
                showConnectionError("Call Error");
            }
            else {
                DialogManager.instance().showDialog(currentActivity(), "dialogOutOfSync");
            }

            TutorialParser.instance().complete();
            return;
        }

        GameContext gc = GameContext.instance();

        //if gc still has change events, don't apply sever values to userinfo
        if (gc.hasChangeEvents()) {
            return;
        }

        //Check if need to deduct the rewarded cash
        UserInfo userInfo = gc.userInfo;

        // The server sends favorAmount as a number read as float; the cast drops any fraction, so
        // 12.9 becomes 12.
        userInfo.favorAmount = (int)data.getFloat("favorAmount");
        userInfo.cash = data.getInt("cash");

        // For these game types, server cash is reduced by every cash billboard already sent:
        // server cash 500 with sent billboards of 20 and 30 leaves 450.
        if(RootAppBase.ANIMAL_STORY() || RootAppBase.RESTAURANT_STORY() || RootAppBase.BAKERY_STORY || RootAppBase.FASHION_STORY()) {
            StormHashMap indexedBillboards = InteractiveReward.instance().interactiveRewardDriveStar().rewardBillboards;

            for (String key : indexedBillboards.keySet()) {

                List<RewardBillboardPrimitive> billboards = (List<RewardBillboardPrimitive>)(List)indexedBillboards.getArray(key);

                for (RewardBillboardPrimitive billboard : billboards) {
                    if (billboard.sentToServer && billboard.rewardType == InteractiveReward.RewardType.Cash) {
                        userInfo.cash -= billboard.value;
                    }
                }

            }

        }

        userInfo.groupSize = data.getInt("groupSize");

        if(RootAppBase.RPG_STORY()) {
            userInfo.experience = data.getInt("experience");
        }

        GameController.instance().handleSaveFarmStateResponse(data);

        // The mask is a semicolon list of "x,z" server points; an entry without a comma is
        // skipped, and non-numeric parts throw NumberFormatException out of this method.
        String waterMask[] = data.getString("waterMask").split(";");

        BoardBase gb = GameContext.instance().board;
        for (String point:waterMask) {

            String coord[] = point.split(",");
            if(coord.length < 2) continue;

            int x,z;
            x = Integer.parseInt(coord[0]);
            z = Integer.parseInt(coord[1]);

            Vertex vertex = Vertex.make();
            // Converts the server point to board coordinates; the cell is then found from the
            // vertex and gets the watered flag OR'd in, while its other flags are kept.
            vertex.setWithServerPoint(x, 0, z);

            gb.setGroundFlags((int)vertex.x, (int)vertex.z);

            Cell cell = (Cell)gb.getCell(vertex);
            if (cell != null) {
                cell.flags |= ItemBase.CELL_FLAG_WATERED;
                cell.refreshView();
            }
        }

        //Check if need to retry to push bitak to server
        BitakHubManager.checkPendingBitakAndCountRetry(false);
        BitakHubManager.loadProduct();
    }

    @Override
    public void showDialogOnLogin() {

        // Moving the notices and clearing the GameContext field under the list's lock keeps later
        // calls from adding the same notices twice.
        synchronized(pendingMandatoryNotices) {
            GameContext gameContext = GameContext.instance();
            if((gameContext.mandatoryNotices != null)) {
                pendingMandatoryNotices.addAll(GameContext.instance().mandatoryNotices);
                gameContext.mandatoryNotices = null;
            }
        }

        synchronized(showingDialog) {
            if(showingDialog) {
                return;
            }
            // The first call only records the time and starts the timer; calls less than 2000 ms
            // after it return, giving the screen time to settle.
            if(0.0 == firstCallTime){
                firstCallTime = System.currentTimeMillis();
                startTimer();
                return;
            }
            if(System.currentTimeMillis() - firstCallTime < 2000.0) {
                return;
            }
            showingDialog = true;
        }

        LoginInfo loginInfo = GameContext.instance().loginInfo;

        // When no daily bonus is due and there are neither dialog ads nor pending notices, there
        // is nothing to show, so the timer stops. A null loginInfo skips this check.
        if(loginInfo != null && (loginInfo.bonusCash <= 0 || loginInfo.baseBonusCash <= 0)) {
            if((null == GameContext.instance().ads || GameContext.instance().ads.getDictionary("dialog") == null ||
                    GameContext.instance().ads.getDictionary("dialog").getArray("ads") == null ||
                    GameContext.instance().ads.getDictionary("dialog").getArray("ads").isEmpty()) && pendingMandatoryNotices.isEmpty()) {
                synchronized (showingDialog) {
                    showingDialog = false;
                    cancelTimer();
                }
                return;
            }

        }

        // While another screen, overlay or game mode is active, the pass is abandoned and the
        // running timer retries on its next tick.
        if(S8ActivityBase.isInternalActivityTransition() || ViewUtil.showingOverlay() || currentActivity() != CallCenter.getGameActivity() || CallCenter.getGameActivity().mode != GameActivity.MODE_NONE) {
            startTimer();
            synchronized(showingDialog) {
                showingDialog = false;
            }
            return;
        }


        if (loginInfo != null && loginInfo.bonusCash > 0 && loginInfo.baseBonusCash > 0) {
            firstCall = false;
            DailyBonusView dailyBonusView = new DailyBonusView(instance().currentActivity(), loginInfo);
            dailyBonusView.show();
            // Zeroing bonusCash keeps later ticks from showing the bonus again; the timer keeps
            // running so ads and notices follow on later ticks.
            loginInfo.bonusCash = 0;
            QuestManager.instance().updateDailyBonusCount();
            synchronized(showingDialog) {
                showingDialog = false;
            }
            return;
        }

        if(null != GameContext.instance().ads) {
            StormHashMap dialog = (StormHashMap)GameContext.instance().ads.get("dialog");
            if(dialog != null) {

                ArrayList<PromotionAdDialog> adArray = (ArrayList<PromotionAdDialog>)dialog.get("ads");

                if ((adArray != null) && (adArray.isEmpty() == false)) {

                    Iterator<PromotionAdDialog> iter = adArray.iterator();

                    while (iter.hasNext()) {
                        PromotionAdDialog ad = iter.next();

                        if (ad != null && ad.isReady()) {
                            PromotionAdDialogView dialogView = new PromotionAdDialogView(CallCenter.getGameActivity(), ad);
                            dialogView.refresh();
                            dialogView.show();
                            // Clearing the whole list after the first ready ad means at most one
                            // promotion ad is shown from this list; ads that are not ready are
                            // skipped.
                            adArray.clear();

                            if (!pendingMandatoryNotices.isEmpty())
                                startTimer();

                            synchronized(showingDialog) {
                                showingDialog = false;
                            }
                            return;
                        }
                    }
                }
            }
        }


        // When the rate-us reward key is stored, that dialog is chosen and no pending notice is
        // taken on this pass.
        if(preferences.contains("rateUsRewardId")) {
            int rateUsRewardId = preferences.getInt("rateUsRewardId", 0);
            if(rateUsRewardId != 0) {
                RateUsDialogView.getView(currentActivity(), "", "", rateUsRewardId, true).show();
            }
        }
        else if(!pendingMandatoryNotices.isEmpty()) {
            // One notice is removed per pass even if no dialog results, for example a sale notice
            // before product infos load or a quest intro for a quest that is no longer new. The
            // type checks run in this order, so a notice matching an earlier test never reaches a
            // later one.
            Object object = pendingMandatoryNotices.remove(0);

            if(object instanceof LimitedTimeItemNotice) {
                new LimitedTimeItemDialogView(currentActivity(), (LimitedTimeItemNotice) object).show();
            }
            else if(object instanceof AnnouncementNotice) {
                new AnnouncementDialogView(currentActivity(), (AnnouncementNotice)object).show();
            }
            else if(object instanceof MandatoryNotice) {
                MandatoryNotice notice = (MandatoryNotice)object;

                // An empty text or a notice without a button goes to the mandatory dialog. A
                // new-style rate-us notice with a reward id of 0 shows nothing.
                if((null != notice.text) && !notice.text.isEmpty()) {
                    if(!notice.hasButton) {
                        showMandatoryDialog(notice);
                    } else {
                        if(notice.newRateUs) {
                            if(notice.rateUsRewardId != 0) {
                                RateUsDialogView.getView(currentActivity(), notice.action, notice.supportUrl, notice.rateUsRewardId, false).show();
                            }
                        } else {
                            MessageDialogView.getView(currentActivity(), "header_success.png", notice.text, notice.buttonText, notice.buttonImage, notice.action).show();
                        }
                    }
                } else {
                    showMandatoryDialog(notice);
                }
            }
            else if((object instanceof SaleNotice || object instanceof GiftSaleNotice) && (GameContext.instance().androidMarketProductInfos != null) && !GameContext.instance().androidMarketProductInfos.isEmpty()) {
                if(object instanceof SaleNotice) {
                    new SaleDialogView(currentActivity(), (SaleNotice)object).show();
                }
                else if(object instanceof GiftSaleNotice) {
                    new GiftSaleDialogView(currentActivity(), (GiftSaleNotice)object).show();
                }
            }
            else if(object instanceof QuestIntroNotice) {
                QuestIntroNotice questIntroNotice = (QuestIntroNotice)object;
                if(questIntroNotice.quest.isNew()) {
                    new QuestAlertDialogView(this, questIntroNotice.quest).show();
                }
            }
            else if(object instanceof QuestCompletionNotice) {
                QuestCompletionNotice questCompletionNotice = (QuestCompletionNotice)object;
                new QuestCompleteDialogView(this, questCompletionNotice.quest).show();
            }
        }


        // Keeps ticking while notices remain so each one appears about 2 seconds after the last;
        // the timer stops once the list is empty.
        if(pendingMandatoryNotices.isEmpty()) {
            cancelTimer();
        }
        else {
            startTimer();
        }

        synchronized(showingDialog) {
            showingDialog = false;
        }
    }

    private void startTimer() {
        // Does nothing if a timer is already running. Ticks run on the Timer's own thread every
        // 2000 ms after a first 2000 ms delay, and each posts showDialogOnLogin to the UI thread,
        // where dialogs must be created.
        if(dialogTimer == null) {
            dialogTimer = new Timer("dialogTimerOnLogin");
            dialogTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    RootAppBase.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialogOnLogin();
                        }
                    });
                }
            },2000l,2000l);
        }
    }

    private void cancelTimer() {
        if(dialogTimer != null) {
            // A cancelled java.util.Timer cannot be rescheduled, so the field is nulled and
            // startTimer builds a new one.
            dialogTimer.cancel();
            dialogTimer = null;
        }
    }

    @Override
    public boolean isBackgroundActivity(S8ActivityBase activity) {
        // Returns true only for GameActivity instances.
        return activity instanceof GameActivity;
    }

    @Override
    public void completed(Object result) {
    }
}
