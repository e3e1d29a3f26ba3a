// Stand-in for the solver server (ttsolver.TimetableServer), outside code that does not exist
// here. It only lets the web app start its local solver thread: it listens on the port, accepts
// connections and closes them, and lists no parameters.
package ttsolver;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.Collections;

import edu.gallavan.smas.timetable.serverfwk.GeneralTimetableServer;

public class TimetableServer extends GeneralTimetableServer {

	public void start(int port) throws Exception {
		try (ServerSocket server = new ServerSocket(port)) {
			while (true) {
				Socket socket = server.accept();
				socket.close();
			}
		}
	}

	public Collection getParams() {
		return Collections.EMPTY_LIST;
	}
}
