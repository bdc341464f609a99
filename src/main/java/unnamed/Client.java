package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.lorvozo.globallauncher.Controller;

/**
 * Talks to the content server over HTTP. Every request runs on one TaskQueue, one at a time and in
 * order, and hands its result back to the controller.
 */
public final class Client
    {
    private final String handsetType;
    private final String clientVersion;
    private final Controller controller;
    private final TaskQueue queue = new TaskQueue();

    public Client(String handsetType, String clientVersion, Controller controller)
        {
        this.handsetType = handsetType;
        this.clientVersion = clientVersion;
        this.controller = controller;
        }

    /**
     * Fetches the launcher document at url and hands it to the controller.
     */
    public final void report(final String url)
        {
        queue.enqueue(new Runnable()
            {
            public final void run()
                {
                try
                    {
                    controller.setConfig(Storage.parse(request(url, null)));
                    }
                catch (Exception e)
                    {
                    Log.logException(e);
                    }
                }
            });
        }

    /**
     * Fetches an image; on failure the controller stops waiting for it.
     */
    public final void reportMissingImage(final String url)
        {
        queue.enqueue(new Runnable()
            {
            public final void run()
                {
                byte[] value;
                try
                    {
                    value = request(url, null);
                    }
                catch (Exception e)
                    {
                    Log.logException(e);
                    controller.cancelImage(url);
                    return;
                    }
                controller.onImageLoaded(url, value);
                }
            });
        }

    /**
     * Posts the click counts to the heartbeat URL, tried once and then up to retries times more,
     * retryInterval seconds apart. A document in the answer is applied as with report.
     */
    public final void sendHeartbeat(LauncherDocument state)
        {
        final Configuration configuration = state.configuration;
        final String data = state.toPostData();
        queue.enqueue(new Runnable()
            {
            public final void run()
                {
                for (int attempt = 0; attempt <= configuration.retries; attempt++)
                    {
                    byte[] answer;
                    try
                        {
                        if (attempt > 0)
                            Thread.sleep(configuration.retryInterval * 1000L);
                        answer = request(configuration.heartbeatUrl, data.getBytes("UTF-8"));
                        }
                    catch (Exception e)
                        {
                        Log.logException(e);
                        continue;
                        }
                    try
                        {
                        if (answer.length > 0)
                            controller.setConfig(Storage.parse(answer));
                        }
                    catch (Exception e)
                        {
                        Log.logException(e);
                        }
                    return;
                    }
                }
            });
        }

    /**
     * A GET, or a POST of body when it is not null; the answer's bytes, or IOException unless it is
     * 200 OK.
     */
    private byte[] request(String url, byte[] body) throws IOException
        {
        HttpConnection connection = (HttpConnection)Connector.open(url);
        try
            {
            connection.setRequestMethod(body == null ? HttpConnection.GET : HttpConnection.POST);
            connection.setRequestProperty("X-Handset-Type", handsetType);
            connection.setRequestProperty("X-Client-Version", clientVersion);
            if (body != null)
                {
                connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                OutputStream out = connection.openOutputStream();
                out.write(body);
                out.close();
                }
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1;)
                bytes.write(buffer, 0, n);
            in.close();
            return bytes.toByteArray();
            }
        finally
            {
            connection.close();
            }
        }
    }
