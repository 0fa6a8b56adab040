// Stand-in for the keep-alive SDK's polling job (outside code, not served by any registry): a periodic job that
// records each wake-up time.
package com.sankuai.meituan.keepalive.polling;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.sankuai.meituan.keepalive.util.SettingGuideStore;

public class PollingWakeUpJobService extends JobService {
    static final int JOB_ID = 0x6b61;

    public static void schedule(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, PollingWakeUpJobService.class))
                .setPeriodic(15 * 60 * 1000L).build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SettingGuideStore.savePollingTime();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
