/*
 * Exercises Activity through one full lifecycle, using an admin mock request and CrmRequest's
 * database helpers. It renders the create form, validates and adds a meeting, and checks overlap
 * and malformed-time errors. It then updates the meeting, runs each search kind offered by the
 * rendered search form, deletes the meeting and confirms a backup row holds it.
 */
package cc.bralarel.crm;

import static cc.bralarel.crm.CrmRequest.count;
import static cc.bralarel.crm.CrmRequest.form;
import static cc.bralarel.crm.CrmRequest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ActivityTest {
	static MockHttpServletRequest request;

	@BeforeClass
	public static void servers() throws Exception {
		// One admin request is shared by every test in the class.
		request = CrmRequest.admin();
	}

	static HashMap plan(String title, String from, String to) {
		// Start, end and alarm times are left empty, with alarms off, for user 1.
		return form("activity_title", title, "plan_time", from, "plan_end_time", to, "user_id", "1", "need_alarm", "n",
				"start_time", "", "end_time", "", "alarm_time", "");
	}

	@Test
	public void activitiesAreCheckedAddedUpdatedSearchedAndDeleted() throws Exception {
		StringWriter html = new StringWriter();
		new Activity().createActivityForm(request, form("account_id", "0"), null, html);
		assertTrue(html.toString(), html.toString().contains("<option value=\"1\">Administrator ( admin ) </option>"));
		assertTrue(html.toString().contains("<option value=\"104\">call</option>"));

		HashMap meeting = plan("board meeting", "2030-03-01 10:00:00", "2030-03-01 11:00:00");
		assertEquals("[]", new Activity().validInfo(meeting).toString());
		new Activity().addActivity(request, meeting);
		// addActivity writes the new id back into the form map.
		String id = (String) meeting.get("activity_id");

		// 10:30–12:00 overlaps the 10:00–11:00 meeting, so the first error is "time cross" and the
		// second names the clashing activity.
		ArrayList overlap = new Activity().validInfo(plan("lunch", "2030-03-01 10:30:00", "2030-03-01 12:00:00"));
		assertEquals("time cross", overlap.get(0));
		assertTrue(((String) overlap.get(1)).contains("board meeting"));
		ArrayList bad = new Activity().validInfo(plan("later", "2030-03-02 9:00", "2030-03-02 10:00:00"));
		// "9:00" lacks seconds, so the error is the field name followed by the raw value.
		assertEquals("plan_time2030-03-02 9:00", bad.get(0));

		HashMap update = form("activity_id", id, "activity_title", "board meeting moved", "plan_time", "2030-03-05 10:00:00",
				"plan_end_time", "2030-03-05 11:00:00");
		new Activity().updateActivity(request, update);
		assertEquals("board meeting moved", row("select activity_title from activity where activity_id=" + id).get("activity_title"));

		// search form 41 as rendered: each kind it offers, with its from/to fields set to the day of the activity
		new Activity().updateActivity(request, form("activity_id", id, "start_time", "2030-03-05 10:05:00", "end_time", "2030-03-05 10:50:00"));
		html = new StringWriter();
		new Activity().createSearchForm(request, new Activity().setSearchTime(), null, html);
		assertTrue(html.toString(), html.toString().contains("<option value=\"plan_time\" selected"));
		HashMap search = form("user_id", "1");
		// Every field named …_from or …_to gets the activity's day, 2030-03-05, so each search
		// kind's range includes it.
		Matcher dates = Pattern.compile("name=\"(\\w+_(from|to))\"").matcher(html.toString());
		while (dates.find()) {
			search.put(dates.group(1), "2030-03-05");
		}
		// Only options after the kind select are matched. The first four kinds must each return
		// exactly the one activity.
		Matcher kinds = Pattern.compile("<option value=\"(\\w+)\"").matcher(html.toString().substring(html.toString().indexOf("name=\"kind\"")));
		for (int found = 0; found < 4; found++) {
			assertTrue(kinds.find());
			search.put("kind", kinds.group(1));
			assertEquals(kinds.group(1), 1, count(new Activity().getSearchSql(request, search)));
		}

		// The checkbox named "cb" plus the id selects the row for deletion. The backup row must
		// hold the updated title.
		new Activity().deleteActivity(request, form("cb" + id, "on"));
		assertEquals(0, count("select activity_id from activity where activity_id=" + id));
		assertEquals(1, count("select backup_id from backup where tablename='activity' and content like '%board meeting moved%'"));
	}
}
