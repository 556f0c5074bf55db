/*
 * Provides the helpers that every test class shares: an admin request built after
 * WebServers.start(), shortcuts over Misc for one row or a row count of an SQL query, and a form
 * map built from name/value pairs.
 */
package cc.bralarel.crm;

import cc.bralarel.base.WebServers;
import cc.bralarel.util.Misc;

import java.util.HashMap;

import javax.servlet.http.Cookie;

import org.springframework.mock.web.MockHttpServletRequest;

/** A request as the CRM pages send it for admin, with the web hosts started. */
final class CrmRequest {
	/**
	 * WebServers.start() runs on every call, including each clerk request built from this one.
	 */
	static MockHttpServletRequest admin() throws Exception {
		WebServers.start();
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/crm.jsp");
		request.setCookies(new Cookie("username", "admin"), new Cookie("userid", "1"), new Cookie("flag", "admin"), new Cookie("password", "admin"),
				new Cookie("language", "english"));
		return request;
	}

	static HashMap row(String sql) {
		return Misc.getHash(sql);
	}

	static int count(String sql) {
		return Misc.connDatabase(sql).size();
	}

	static HashMap form(String... pairs) {
		HashMap form = new HashMap();
		// Arguments are read as name, value pairs; an odd count makes pairs[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		return form;
	}
}
