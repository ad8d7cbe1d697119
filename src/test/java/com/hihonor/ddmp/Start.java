package com.hihonor.ddmp;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.channel.listener.SessionCallback;
import app.channel.listener.SessionFacade;
import app.channel.listener.SessionImpl;

import com.hihonor.hwddmp.servicebus.SessionAttribute;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: Robolectric creates the application from the manifest, the stand-ins are
 * installed, and each component that comes up prints one line. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        System.out.println("app: " + app.getClass().getName() + " started as " + app.getPackageName());
        Configuration config = WorkManager.getInstance(app).getConfiguration();
        System.out.println("WorkManager: minimum logging level " + config.getMinimumLoggingLevel()
            + ", start-up failures to " + config.getInitializationExceptionHandler().getClass().getName());
        startDataBus();
    }

    /** Opens a session to the data-bus stand-in's peer, sends a command, prints the answer, closes. */
    private static void startDataBus() {
        SynchronousQueue<String> answers = new SynchronousQueue<>();
        SessionCallback owner = new SessionCallback() {
            @Override
            public void onSessionOpened(SessionImpl session) {
            }

            @Override
            public void onSessionClosed(SessionImpl session) {
            }

            @Override
            public void onSessionReconnected(SessionImpl session) {
            }

            @Override
            public void onSessionReconnecting(SessionImpl session, int errCode) {
            }

            @Override
            public void onSessionReconnectFailed(SessionImpl session, int errCode) {
            }

            @Override
            public void onCommandReceived(SessionImpl session, byte[] command) {
                answers.offer(new String(command, StandardCharsets.UTF_8));
            }
        };
        int server = SessionFacade.createSessionServer(owner);
        Thread caller = new Thread(() -> {
            SessionImpl session = SessionFacade.openSession("peer-stub", new SessionAttribute());
            int sent = session.sendCommand("{\"CMD_TYPE\":1}".getBytes(StandardCharsets.UTF_8));
            String answer;
            try {
                answer = answers.poll(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                answer = null;
            }
            long channelId = session.getChannelId();
            SessionFacade.closeSession(session);
            System.out.println("data bus: session server " + server + ", session to " + session.getPeerDeviceId()
                + " on channel " + channelId + ", sent " + sent + ", answer " + answer
                + ", closed " + !session.isAlive());
        });
        caller.start();
        try {
            caller.join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
