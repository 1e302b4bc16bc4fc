/* Stand-in server: messages, push token, file service (issue 10). Routes go into StandIn.ROUTES; state is reset with StandIn.reset(). */
package standin;

final class Messaging {

	static void register() {
	}

	static void reset() {
	}
}
