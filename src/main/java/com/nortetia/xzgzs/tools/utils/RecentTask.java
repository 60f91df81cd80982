/*
 * Keeps an ordered chain of recent apps, one entry per package, and switches the foreground app
 * one step along it. recentL and recentR fetch up to MAX_TASK recent tasks by reflection and pass
 * them to loadRecentTask. That method filters and deduplicates them, and rebuilds the chain only
 * when the order no longer matches. The caller then moves currentTask to its toward or back
 * neighbour. recent brings the chosen package forward, either by moving its live task to the front
 * or by starting an intent, with an animation chosen by direction. currentTask, recordTasks and
 * shouldDealWithHome persist between calls and drive the next step.
 */
package com.nortetia.xzgzs.tools.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import de.robv.android.xposed.XposedHelpers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RecentTask {
    /**
     * Maximum number of tasks requested on each switch, so only the ten most recent tasks can ever
     * be chained.
     */
    static final int MAX_TASK = 10;
    private RecordTask currentTask;//为null时不做操作
    private LinkedList<RecordTask> recordTasks;// 保存最近打开的app 包名，记录他们之间依次的关系
    final Handler handler;
    final Context context;
    /**
     * True when the home activity was the newest task in the last load. It forces a rebuild and
     * changes how recentL and recentR take their first step.
     */
    boolean shouldDealWithHome = false;
    
    public RecentTask(Context c,Handler h) {
        handler = h;
        context = c;
    }
    /**
     * A negative direction picks one enter/exit animation pair, zero or positive the other; recentL
     * passes -1, recentR passes 1.
     */
    static Bundle createActivityOptions(Context context,int direction) {
        // Both pairs are passed unchanged to makeCustomAnimation as enter and exit animation
        // resource ids, so they must resolve in the given context.
        int enterId,exitId ;
        if (direction<0) {
            enterId = 168034344;
            exitId = 168034345;            
        } else {
            enterId = 168034342;
            exitId = 168034343;
        }
        return ActivityOptions.makeCustomAnimation(context, enterId, exitId).toBundle();
    }
    /**
     * Turns the system's recent list, newest first, into a list of unique packages, skipping the
     * home activity, three fixed packages and some split or non-running tasks. If home is on top,
     * or the new list differs from the kept list at any position, the chain is rebuilt and
     * currentTask reset to the newest entry. Otherwise the kept list, its links and currentTask
     * survive.
     */
    final void loadRecentTask(List<RecentTaskInfo> recentTasks) {
        final PackageManager pm = context.getPackageManager();
        int numTasks = recentTasks.size();
        LinkedList<RecordTask> newList = new LinkedList<RecordTask>();
        // Resolves the current home activity. It can be null, and the home check below tolerates
        // that.
        ActivityInfo home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .resolveActivityInfo(pm, 0);
        shouldDealWithHome = false;
        for (int i = 0; i < numTasks; ++i) {
            RecentTaskInfo recentInfo = recentTasks.get(i);

            // Works on a copy of the base intent, so the package below comes from origActivity
            // whenever the task has one.
            Intent intent = new Intent(recentInfo.baseIntent);
            if (recentInfo.origActivity != null) {
                intent.setComponent(recentInfo.origActivity);
            }
            String packageName = intent.getComponent().getPackageName();
            if (packageName == null) continue;
            if (home!=null && home.packageName.equals(packageName) && home.name.equals(intent.getComponent().getClassName())) {
                // Home is never chained, but when it is the newest task (index 0) the flag is
                // raised.
                shouldDealWithHome = (i==0);
                continue;
            }else if ("com.meizu.setup".equals(packageName)|| "com.android.phone".equals(packageName)|| "android".equals(packageName)) {
                continue;
            }
            // 分屏时也可以左右切换
            // splitGroupId and splitMode are Flyme's fields, and getRecentTasksForUser is hidden.
            if ((XposedHelpers.getIntField(recentInfo, "splitGroupId") != -1 && XposedHelpers.getIntField(recentInfo, "splitMode") != 1)||(recentInfo.id < 0&&!Intent.ACTION_MAIN .equals(recentInfo.baseIntent.getAction()))) {
                // Drops tasks in a split group whose splitMode is not 1. It also drops tasks with
                // a negative id, which are not running, unless their base intent's action is
                // ACTION_MAIN.
                continue;
            }
            // Only the first, newest occurrence of a package is added, so each package appears
            // once.
            boolean shouldAdd = true;
            for (RecordTask task : newList) {
                if (task.packageName.equals(packageName)) {
                    shouldAdd = false;
                }
            }
            if (shouldAdd) {
                newList.add(new RecordTask(intent));
            }
        }
        boolean needReNewRecordTaskList = false;
        Iterator<RecordTask> iterator = newList.iterator();
        // A null kept list or home on top always rebuilds. Otherwise each new entry must equal the
        // kept entry at the same position. For example, new [A,B] against kept [A,B,C] keeps the
        // chain, while [B,A] or [A,B,C,D] rebuilds it.
        if (recordTasks==null||shouldDealWithHome) {
            needReNewRecordTaskList  = true;
        } else {
            Iterator<RecordTask> oldIt = recordTasks.iterator();
            while (iterator.hasNext()) {
                String packageName = iterator.next().packageName;
                if (!oldIt.hasNext()) {
                    needReNewRecordTaskList = true;
                    break;
                }
                if (!packageName.equals(oldIt.next().packageName)) {
                    needReNewRecordTaskList = true;
                    break;
                }
            }
        }
        if (needReNewRecordTaskList) {
            currentTask=null;
            recordTasks = new LinkedList<RecordTask>();
            recordTasks.addAll(newList);
            int size = recordTasks.size();
            if (size>1) {
                // Links entries by position: toward is the next, older entry and back is the
                // previous, newer one. For [A,B,C] this gives A.toward=B, B.toward=C, B.back=A,
                // C.back=B, and currentTask becomes A. indexOf relies on RecordTask.equals by
                // package, which is unique after the dedup above.
                for (RecordTask task : recordTasks) {
                    int index = recordTasks.indexOf(task);
                    if (index==size-1) {
                        task.back = recordTasks.get(index-1);
                    } else if (index==0){
                        task.toward = recordTasks.get(1);
                    } else {
                        task.toward = recordTasks.get(index+1);
                        task.back = recordTasks.get(index-1);
                    }
                }
                currentTask = recordTasks.getFirst();
            } else if (size==1) {
                // A single entry has no links, so stepping from it ends without switching unless
                // home was on top.
                currentTask = recordTasks.getFirst();
            }
        }
    }
    //该方法不一定能跳到目标app
    public boolean recent(ActivityManager am,List<RecentTaskInfo> recentTasks,int direction){
        // Looks up the system entry whose base component package is currentTask's. currentTask
        // must be non-null, which both callers check. Returns false when nothing matches or when
        // starting the intent throws.
        RecentTaskInfo r = null;
        if (recentTasks!=null&&recentTasks.size()>0) {

            for (RecentTaskInfo task : recentTasks) {
                if (currentTask.packageName.equals(task.baseIntent.getComponent().getPackageName())) {
                    r = task;
                    break;
                }
            }
        }
        if (r==null) {
            return false;
        }else if (r.id>0) {
            am.moveTaskToFront(r.id, ActivityManager.MOVE_TASK_WITH_HOME, createActivityOptions(context,direction));
            return true;
        }else  {
            try {
                Intent intent = r.baseIntent;
                // A task with an id of zero or less is started again. A base intent with no action
                // or ACTION_MAIN is reused as a new task launched from history.
                if (intent.getAction()==null || intent.getAction().equals(Intent.ACTION_MAIN)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            |Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                            );                    
                } else {
                    // Any other action is replaced by the package's launcher intent. If the
                    // package has no launcher intent, the base intent is used as above.
                    intent = context.getPackageManager().getLaunchIntentForPackage(currentTask.packageName);
                    if (intent!=null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    } else {
                        intent = r.baseIntent;
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                |Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                                );  
                    }
                }
                context.startActivity(intent,createActivityOptions(context,direction));
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
    /**
     * Steps from currentTask to its older neighbour and switches to it with the direction -1
     * animation. When home was on top, it switches to currentTask itself, the newest non-home app,
     * without stepping. Returns false when there is nothing to step to.
     */
    public boolean recentL(){
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Requests at most MAX_TASK tasks for the current user, ignoring unavailable ones.
            List<RecentTaskInfo> recentTasks = (List<RecentTaskInfo>) XposedHelpers.callMethod(am, "getRecentTasksForUser", MAX_TASK,ActivityManager.RECENT_IGNORE_UNAVAILABLE, UserHandle.USER_CURRENT);
            refreshIfNeed(recentTasks);
            boolean result = false;
            if (currentTask==null) {
                return result;
            } else if (shouldDealWithHome) {
                shouldDealWithHome = false;
            } else {
                if (currentTask.toward==null) {
                    return result;
                }
                RecordTask newTask;
                // If the neighbour has the same package, one more step is taken. A null at that
                // point ends the switch.
                if (!currentTask.packageName.equals(currentTask.toward.packageName)) {
                    newTask = currentTask.toward;
                } else {
                    newTask = currentTask.toward.toward;
                }
                if (newTask==null) {
                    return result;
                }else {
                    currentTask = newTask;
                }
            }
            // Putting the target first matches the order the system list should show after the
            // switch. The next loadRecentTask can then match it and keep currentTask and its links
            // instead of resetting.
            recordTasks.remove(currentTask);
            recordTasks.addFirst(currentTask);
            result = recent(am,recentTasks, -1);
            return result;
    }
    /**
     * Same as recentL, but it steps to the newer neighbour through back with the direction 1
     * animation, and it returns false while home is on top.
     */
    public boolean recentR(){
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RecentTaskInfo> recentTasks = (List<RecentTaskInfo>) XposedHelpers.callMethod(am, "getRecentTasksForUser", MAX_TASK,ActivityManager.RECENT_IGNORE_UNAVAILABLE, UserHandle.USER_CURRENT);
            refreshIfNeed(recentTasks);
            boolean result = false;
            if (currentTask==null) {
                return result;
            }else if(shouldDealWithHome) {
                return result;
            }
            if (currentTask.back==null) {
                return result;
            }
            RecordTask newTask;
            if (!currentTask.packageName.equals(currentTask.back.packageName)) {
                newTask = currentTask.back;
            } else {
                newTask = currentTask.back.back;
            }
            if (newTask==null) {
                return result;
            }else {
                currentTask = newTask;
                result = true;
            }
            
            recordTasks.remove(currentTask);
            recordTasks.addFirst(currentTask);
            return recent(am,recentTasks, 1);
    }
    /**
     * Reloads on every call; loadRecentTask decides whether the chain is actually rebuilt.
     */
    final void refreshIfNeed(List<RecentTaskInfo> recentTasks) {
        loadRecentTask(recentTasks);
    }
    /**
     * One node of the chain, identified only by package name.
     */
    class RecordTask {
        public RecordTask back;//之后最近的打开的一个app
        public RecordTask toward;//之前最近打开的一个app
        final String packageName;
        public RecordTask(Intent intent) {
            packageName = intent.getComponent().getPackageName();
        }
        @Override 
        public boolean equals(Object o){
            // indexOf and remove in this class rely on this package-name equality. The argument
            // must be a RecordTask, or the cast throws.
            return this.packageName.equals(((RecordTask)o).packageName);
        }
    }
}
