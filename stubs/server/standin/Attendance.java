/* Stand-in server: attendance, SAS grant and blob storage, event check-in (issue 7). Routes go into StandIn.ROUTES; state is reset with StandIn.reset(). */
package standin;

final class Attendance {

	static void register() {
	}

	static void reset() {
	}
}
