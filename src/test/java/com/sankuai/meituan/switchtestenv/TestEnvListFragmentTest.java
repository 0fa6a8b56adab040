package com.sankuai.meituan.switchtestenv;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.waimai.router.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestEnvListFragmentTest {

    @Test
    public void listShowsGroupsAndSavesTheChoice() {
        Application app = RuntimeEnvironment.getApplication();
        new RouterInitTask("WMRouterUITask").a(app);
        a_2.a(app, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/testEnvList");
        TestEnvListActivity activity = Robolectric.buildActivity(TestEnvListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("团好货", name(list, 0));
        assertEquals("线上", name(list, 1));

        // a group opens into its environments
        shadowOf(list).performItemClick(0);
        assertEquals(4, list.getCount());
        assertEquals("ST", name(list, 1));

        // switching one on saves it: the list read again shows it chosen
        ((Switch) row(list, 1).findViewById(R.id.envswitch)).performClick();
        TestEnvRegistry.refresh(() -> { });
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(((Switch) row(list, 1).findViewById(R.id.envswitch)).isChecked());
        assertEquals("ST", TestEnvRegistry.selectedGroup.name);

        // an environment's row opens its URLs
        shadowOf(list).performItemClick(2);
        Intent urls = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, urls.getIntExtra("envId", 0));
        ListView urlList = Robolectric.buildActivity(TestEnvUrlListActivity.class, urls).setup().get()
                .findViewById(R.id.list);
        TextView current = (TextView) row(urlList, 0).findViewById(R.id.editurl);
        assertEquals("https://qa.mall.example", current.getText().toString());
    }

    private static android.view.View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
    }
}
