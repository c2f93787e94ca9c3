package shouji.gexing.groups.main.frontend.ui;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts the server replacement (stubserver.StubServer) in a child JVM unless something already answers on port 80 of the address the hosts file gives the app's hosts. */
public class ServerProcess {

	public static synchronized void ensureRunning() throws Exception {
		// A port check, not a static flag: each Robolectric sandbox loads this class anew.
		if (accepts())
			return;
		File log = new File(System.getProperty("build.dir", "target"), "stubserver.log");
		log.getParentFile().mkdirs();
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "stubserver.StubServer", "80", address());
		pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
		final Process p = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				p.destroy();
			}
		});
		for (int i = 0; i < 200 && p.isAlive(); i++) {
			if (accepts())
				return;
			Thread.sleep(100);
		}
		throw new IllegalStateException("stub server does not answer on " + address() + ":80, see " + log);
	}

	/** Where stubs/hosts (or the hosts file given with -Djdk.net.hosts.file) sends the app's hosts. */
	static String address() {
		try {
			return InetAddress.getByName("mobile.example").getHostAddress();
		} catch (IOException e) {
			return "127.0.0.1";
		}
	}

	static boolean accepts() {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(address(), 80), 300);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
