/* Stand-in server: contacts, groups, staff directory and OAuth token (issue 4). Routes go into StandIn.ROUTES; state is reset with StandIn.reset(). */
package standin;

final class Contacts {

	static void register() {
	}

	static void reset() {
	}
}
