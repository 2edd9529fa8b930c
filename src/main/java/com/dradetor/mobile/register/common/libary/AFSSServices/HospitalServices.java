/*
 * Background service that keeps itself alive on a one-second Handler tick and relays data between
 * the app's activity and the register and team fetchers. The activity sends broadcasts on
 * CommandPool.callService. The non-exported inner receiver dispatches them by their intenType
 * extra, and the service answers with package-restricted broadcasts on CommandPool.callActivity.
 * GetRegisterTable and GetTeamList are given this service as their GetInternetDataCallBack, and
 * ids or bundles arriving through getMessageFromSubClass and getMessageFromSubClassByBundle are
 * passed on to the activity. The tick lowers countdown each second; once it drops below zero,
 * secondContdown counts down, and at zero the service stops itself and broadcasts
 * SericeStopAndRestart, unless a keepAlive message first resets both counters.
 */
package com.dradetor.mobile.register.common.libary.AFSSServices;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.register.common.libary.subfunction.GetRegisterTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetTeamList;

import java.util.HashMap;

public class HospitalServices extends Service implements GetInternetDataCallBack {
    /**
     * Created in a field initializer, so it posts to the looper of the thread that constructs the
     * service; mTask and the receiver, registered without a handler, both touch the counters on
     * that thread.
     */
    private final Handler objHandler = new Handler();
    /**
     * Ticks run since onCreate; only its value mod 30 is used, to pace register fetches.
     */
    private int counter;
    /**
     * Ticks left before the keep-alive lapses; it keeps going negative after that, and only
     * keepAlive restores it.
     */
    private int countdown;
    private int pageIndex;
    /**
     * While true the second countdown is paused; stopService and a lapsed countdown set it false.
     */
    private Boolean isContinue;
    /**
     * Ticks left, after the keep-alive lapsed, before the service stops; onDestroy also reads it
     * to know whether the tick has already unregistered the receiver.
     */
    private int secondContdown;
    private HashMap<String, TeamItem> doctorList;
    private Context context;
    private GetMessageFromUserInterface getMessageFromUserInterface;
    private GetRegisterTable getRegisterData;
    private GetTeamList getTeamList;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("Sam", "OnClick");
        isContinue = true;
        this.context = this;
        this.secondContdown = CommandPool.keepAliveSecondCountdown;

        IntentFilter intentFilter = new IntentFilter(CommandPool.callService);

        // Configure Broadcast receiver to get message from activity
        getMessageFromUserInterface = new GetMessageFromUserInterface();

        // Register our receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the register call takes an export flag; RECEIVER_NOT_EXPORTED keeps
            // other apps from delivering to this receiver.
            this.registerReceiver(getMessageFromUserInterface, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(getMessageFromUserInterface, intentFilter);
        }

        this.getRegisterData = new GetRegisterTable(this);
        this.sendMessageToActivity(100);


        // Get doctor team list
        this.getTeamList = new GetTeamList(this);
        this.getTeamList.startToGetTeamList(false);

        objHandler.postDelayed(mTask, 1000);     // 設定1秒後,要執行的程式碼
        // These are assigned after posting but still before the first run, because the task goes
        // through this thread's looper and cannot start before onCreate returns.
        counter = 0;
        countdown = CommandPool.countDown;
        this.pageIndex = 0;
    }

    /**
     * A stop from outside ends the tick and lets go of the receiver; when the tick stopped the
     * service itself (secondContdown reached zero), it has let go of the receiver already.
     */
    @Override
    public void onDestroy() {
        // Ends the self-reposting chain of mTask so no tick runs against a destroyed service.
        objHandler.removeCallbacks(mTask);
        if (secondContdown > 0) {
            unregisterReceiver(getMessageFromUserInterface);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Sam", "Here");
        // Returning null means clients cannot bind; the service is driven only through broadcasts.
        return null;
    }

    public void nslog(String s) {
        if (s == null) {
            Log.d(this.getClass().getSimpleName(), "Get null string");
        } else {
            Log.d(this.getClass().getSimpleName(), s);
        }
    }

    private void sendMessageToActivity(int id) {
        this.nslog(String.valueOf(id));
        Intent intent = new Intent(CommandPool.callActivity);
        intent.putExtra(CommandPool.intenType, id);
        // Limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The bundle travels unchanged, so the caller must already have put the intenType extra the
     * activity dispatches on.
     */
    private void sendMessageToActivity(Bundle bundle) {
        Intent intent = new Intent(CommandPool.callActivity);
        intent.putExtras(bundle);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private final Runnable mTask = new Runnable() {
        public void run() {
            nslog(countdown + "," + secondContdown);
            // secondContdown only falls while isContinue is false, so a keepAlive that sets it
            // true freezes the shutdown countdown.
            if (!isContinue) {
                secondContdown--;
            }
            // With countDown N and keepAliveSecondCountdown S, countdown goes below zero at the
            // end of tick N+1, and the service stops at tick N+1+S unless keepAlive arrives first.
            if (secondContdown <= 0) {
                stopSelf();
                unregisterReceiver(getMessageFromUserInterface);
                sendMessageToActivity(CommandPool.SericeStopAndRestart);
            } else {
                // First fetch on the 11th tick (counter 10), then every 30 ticks, roughly every 30
                // seconds.
                if (counter % 30 == 10) {
                    if (getRegisterData != null) {
                        getRegisterData.startToGetRegisterData();
                    }
                }
                // Reposting only from this branch is what ends the chain once the stop branch
                // runs.
                objHandler.postDelayed(mTask, 1000); // 要執行的 Runnable
            }
            counter++;

            countdown--;
            if (countdown < 0) {
                isContinue = false;
            }
        }
    };

    @Override
    public void getMessageFromSubClass(int idTag) {
        // Ids from the fetchers: the two finish ids are expanded into bundles carrying the fetched
        // data, and any other id goes to the activity as a bare integer.
        switch (idTag) {
            case CommandPool.isGetRegisterListData_Finsh:
                this.sendNewRegisterListBack();
                this.nslog("Get register list finish");
                break;

            case CommandPool.GetTeamListBack:
                this.sendTeamListBack();
                break;

            default:
                this.sendMessageToActivity(idTag);
                break;
        }
    }

    private void sendTeamListBack() {
        Bundle bundle = new Bundle();
        // The team map and the department order go out together in one broadcast tagged
        // GetTeamListBack.
        bundle.putSerializable(CommandPool.tamList, getTeamList.getDocListByDept());
        bundle.putParcelableArrayList(CommandPool.deptIndex, getTeamList.getDeptOrder());
        bundle.putInt(CommandPool.intenType, CommandPool.GetTeamListBack);
        this.sendMessageToActivity(bundle);
    }

    private void sendNewRegisterListBack() {
        // Nothing is sent while the register fetcher is absent.
        if (getRegisterData != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(CommandPool.newRegisterList, getRegisterData.getRegisterByDept());
            bundle.putStringArrayList(CommandPool.newRegisterDeptList, getRegisterData.getDeptList());
            // The reply is tagged getRegisterListData, the same id the activity uses to ask for
            // it.
            bundle.putInt(CommandPool.intenType, CommandPool.getRegisterListData);
            this.sendMessageToActivity(bundle);
        }
    }

    @Override
    public void getMessageFromSubClassByBundle(Bundle bundle) {
        this.sendMessageToActivity(bundle);
    }

    //----------------------------------------------------------------------------------------------------------------------------//
    public class GetMessageFromUserInterface extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            System.gc();
            // Every message must carry extras with intenType; unknown ids fall to the empty
            // default.
            int idTag = bundle.getInt(CommandPool.intenType);
            nslog("Service Get Intent Flag is " + idTag);
            switch (idTag) {
                case CommandPool.stopService:
                    nslog("touch down");
                    // Does not stop at once: it starts the secondContdown countdown, so the
                    // service ends that many ticks later unless keepAlive comes.
                    isContinue = false;
                    break;

                case CommandPool.keepAlive:
                    isContinue = true;
                    // Restores both counters to their start values, cancelling a shutdown still in
                    // progress.
                    countdown = CommandPool.countDown;
                    secondContdown = CommandPool.keepAliveSecondCountdown;
                    break;

                case CommandPool.isGetRegisterListData:
                    // Answers only whether data has been fetched; the data itself is sent on a
                    // getRegisterListData request.
                    if (getRegisterData == null) {
                        sendMessageToActivity(CommandPool.isGetRegisterListData_No);
                    } else {
                        // get Register data
                        if (getRegisterData.isGetInternetData()) {
                            sendMessageToActivity(CommandPool.isGetRegisterListData_Yes);
                        } else {
                            sendMessageToActivity(CommandPool.isGetRegisterListData_No);
                        }
                    }
                    break;

                case CommandPool.SetPageIndex:
                    // Kept only in memory in this service and handed back on GetPageIndex.
                    pageIndex = bundle.getInt(CommandPool.pageIndex);
                    break;

                case CommandPool.GetPageIndex: {
                    Bundle TmpBundle = new Bundle();
                    TmpBundle.putInt(CommandPool.pageIndex, pageIndex);
                    TmpBundle.putInt(CommandPool.intenType, CommandPool.GetPageIndex);
                    sendMessageToActivity(TmpBundle);
                }
                break;

                case CommandPool.GetTeamList: {
                    // Sends the current team data without checking whether it has been fetched;
                    // isGetTeamList is the message that checks.
                    sendTeamListBack();
                }
                break;

                case CommandPool.isGetTeamList: {
                    if (getTeamList == null) {
                        // context here is the onReceive parameter, which shadows the service's own
                        // field.
                        getTeamList = new GetTeamList(context);
                    }

                    // get Team List
                    if (getTeamList.isGetInternetData()) {
                        sendMessageToActivity(CommandPool.isGetTeamList_Yes);
                    } else {
                        sendMessageToActivity(CommandPool.isGetTeamList_No);
                        // Answers No first, then starts a fetch; the data goes out when
                        // getMessageFromSubClass receives GetTeamListBack.
                        getTeamList.startToGetTeamList(true);
                    }
                }
                break;

                case CommandPool.getRegisterListData:
                    // Send new Register table
                    sendNewRegisterListBack();
                    break;

                default:
                    break;
            }
        }

    }
}
