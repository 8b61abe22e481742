/*
 * Starts an embedded FTP server rooted at a local folder, connects a client to it, runs
 * FtpJBHelper's two listing calls and its timestamp change, and prints what comes back. serve must
 * run before connect, because connect reads the real port of the listener named "default" that
 * serve registered. The test class reuses both methods. main stops the server in its finally
 * block, whether the calls succeed, an IOException is printed or another exception escapes.
 */
package org.apache.commons.vfs2.provider.ftp;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Serves FOLDER with Apache FtpServer on a free loopback port, lists it, then sets FILE's time to MILLIS.
 */
public class FtpJBHelperExample {

    public static void main(String[] args) throws Exception {
        // args[0] is the folder to serve, args[1] a path relative to the login home, and args[2]
        // epoch milliseconds.
        FtpServer server = serve(new File(args[0]));
        try {
            FTPClient client = connect(new FTPClient(), server);
            // Lists by path with the flag false, then the current directory with the flag true;
            // the test expects false to give MLSD fact lines and true Unix-style LIST lines.
            print(FtpJBHelper.listFiles("/", client, false));
            print(FtpJBHelper.listFiles(client, true));
            FtpJBHelper.changeModificationTimestamp(client, args[1], Long.parseLong(args[2]));
            // Reads the time back from the server so it can be compared with args[2].
            System.out.println(args[1] + " " + client.getModificationTime(args[1]));
        } catch (IOException e) {
            System.out.println(e.getMessage());
        } finally {
            server.stop();
        }
    }

    private static void print(FTPFile[] files) {
        for (FTPFile file : files) {
            System.out.println(file.getName() + " " + file.getTimestamp().getTime());
        }
    }

    static FtpServer serve(File home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the operating system pick a free port, so runs never clash on a fixed one.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("pass");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission is the user's only authority; the timestamp change needs write access.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    static FTPClient connect(FTPClient client, FtpServer server) throws IOException {
        // The cast and the listener name only work for servers built by serve above.
        client.connect("127.0.0.1", ((DefaultFtpServer) server).getListener("default").getPort());
        client.login("user", "pass");
        // Passive mode has the client open each data connection, which listings need.
        client.enterLocalPassiveMode();
        return client;
    }
}
