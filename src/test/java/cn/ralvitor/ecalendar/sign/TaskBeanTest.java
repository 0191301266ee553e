package cn.ralvitor.ecalendar.sign;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskBeanTest {

    @Before
    public void knownTasks() {
        // The manager lists the tasks it knows when it is made.
        CheckinManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void taskListKeepsTheKnownTasksAndWeighsTheirProgress() {
        String answer = "{\"data\":{\"today\":20,\"table\":["
                + "{\"rule_key\":\"ZHWNL_SHARE\",\"count\":1,\"award_limit\":3,\"credits\":5},"
                + "{\"rule_key\":\"SOMETHING_NEW\",\"count\":9,\"award_limit\":9},"
                + "{\"rule_key\":\"ZHWNL_READ\",\"count\":2,\"award_limit\":0}]}}";
        TaskBean bean = TaskBean.parse(answer);
        assertEquals(20, bean.today);
        assertEquals(2, bean.tasks.size());
        assertEquals("ZHWNL_SHARE", bean.tasks.get(0).ruleKey);
        assertEquals(5, bean.tasks.get(0).credits);
        // One of three shares plus the unlimited read that was done: 2 of 4.
        assertEquals(50, bean.awardPercent);
    }

    @Test
    public void aTableOfUnknownTasksLeavesNoTasksAndNoProgress() {
        TaskBean bean = TaskBean.parse("{\"data\":{\"table\":[{\"rule_key\":\"SOMETHING_NEW\"}]}}");
        assertEquals(0, bean.tasks.size());
        assertEquals(0, bean.awardPercent);
    }
}
