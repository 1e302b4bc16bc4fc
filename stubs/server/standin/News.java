/* Stand-in server: company news, RSS feeds, mobile-office token and pages, intranet (issue 6). Routes go into StandIn.ROUTES; state is reset with StandIn.reset(). */
package standin;

final class News {

	static void register() {
	}

	static void reset() {
	}
}
