/* Stand-in server: RC Cloud files (issue 5). Routes go into StandIn.ROUTES; state is reset with StandIn.reset(). */
package standin;

final class Cloud {

	static void register() {
	}

	static void reset() {
	}
}
