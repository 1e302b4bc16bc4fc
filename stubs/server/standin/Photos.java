/* Stand-in server: photo uploader posts and images (issue 8). Routes go into StandIn.ROUTES; state is reset with StandIn.reset(). */
package standin;

final class Photos {

	static void register() {
	}

	static void reset() {
	}
}
