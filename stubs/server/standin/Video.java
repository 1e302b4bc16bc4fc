/* Stand-in server: video SAS, blobs, posts and upload history (issue 9). Routes go into StandIn.ROUTES; state is reset with StandIn.reset(). */
package standin;

final class Video {

	static void register() {
	}

	static void reset() {
	}
}
