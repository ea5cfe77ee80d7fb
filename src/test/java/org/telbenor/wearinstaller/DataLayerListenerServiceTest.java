/*
 * Drives the watch-side listener service under Robolectric: receive builds a changed data event
 * that carries a small APK asset and hands it to onDataChanged. Wearable.getDataClient is
 * statically mocked to return a mocked DataClient, and the asset digest decides whether that
 * client serves the bytes or a failed task. The SDK level reported by Build is switched before
 * each call and restored after every test. Tests then check the saved file and whether a reply was
 * put through putDataItem.
 */
package org.telbenor.wearinstaller;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DataLayerListenerServiceTest {

    /**
     * Payload served as the asset's content; a saved file must match it byte for byte.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 42};
    /**
     * Read when the test instance is built, so restoreSdk can undo the change receive makes.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private final DataLayerListenerService service = Robolectric.setupService(DataLayerListenerService.class);
    /**
     * Location the service is expected to write to at the default watch SDK of 29.
     */
    private final File saved = new File(service.getExternalFilesDir(null), "extracted_wear.apk");
    private final DataClient dataLayer = mock(DataClient.class);
    /**
     * Read by receive, so a test must change it before calling receive.
     */
    private int watchSdk = 29;

    /** Sends the phone's request on {@code path}, its asset known to the data layer by {@code digest}. */
    private void receive(String path, String digest) throws Exception {
        PutDataMapRequest phone = PutDataMapRequest.create(path);
        phone.getDataMap().putAsset("data", Asset.createFromBytes(APK));
        phone.getDataMap().putLong("longTime", 42);
        PutDataRequest sent = phone.asPutDataRequest();
        DataItemAsset asset = mock(DataItemAsset.class);
        when(asset.getId()).thenReturn(digest);
        DataItem item = mock(DataItem.class);
        when(item.freeze()).thenReturn(item);
        when(item.getUri()).thenReturn(sent.getUri());
        when(item.getData()).thenReturn(sent.getData());
        // Keyed by the name the real request gave its asset, but mapped to a mock whose id is the
        // chosen digest.
        when(item.getAssets()).thenReturn(Map.of(sent.getAssets().keySet().iterator().next(), asset));
        DataEvent event = mock(DataEvent.class);
        when(event.getType()).thenReturn(DataEvent.TYPE_CHANGED);
        when(event.getDataItem()).thenReturn(item);
        DataEventBuffer events = mock(DataEventBuffer.class);
        when(events.iterator()).thenReturn(List.of(event).iterator());

        DataClient.GetFdForAssetResponse fd = mock(DataClient.GetFdForAssetResponse.class);
        when(fd.getInputStream()).thenReturn(new ByteArrayInputStream(APK));
        // Order matters: this catch-all stubbing comes first, and the narrower one below overrides
        // it because Mockito uses the last match, so any other digest ends in a failed task.
        when(dataLayer.getFdForAsset(any(Asset.class))).thenReturn(Tasks.forException(new IOException("unknown asset")));
        when(dataLayer.getFdForAsset(argThat((Asset a) -> "apk-digest".equals(a.getDigest())))).thenReturn(Tasks.forResult(fd));

        // Set before the worker starts so the service sees this level while it runs.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", watchSdk);
        // the data layer calls the service on its own worker thread
        Executors.newSingleThreadExecutor().submit(() -> {
            // Mockito static mocks only apply on the thread that opens them, so the mock is opened
            // inside the worker.
            try (MockedStatic<Wearable> wearable = mockStatic(Wearable.class)) {
                wearable.when(() -> Wearable.getDataClient(any(Context.class))).thenReturn(dataLayer);
                service.onDataChanged(events);
            }
            // Returning a value makes this a Callable, so get rethrows any exception from the
            // service and fails the test.
            return null;
        }).get();
    }

    @After
    public void restoreSdk() {
        // Keeps an altered SDK level from leaking into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void savesTheApkAndAnswersUrgently() throws Exception {
        receive("/wearinstaller", "apk-digest");
        assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
        ArgumentCaptor<PutDataRequest> answer = ArgumentCaptor.forClass(PutDataRequest.class);
        verify(dataLayer).putDataItem(answer.capture());
        assertEquals("/wearinstaller2", answer.getValue().getUri().getPath());
        assertTrue(answer.getValue().isUrgent());
        DataMap map = DataMap.fromByteArray(answer.getValue().getData());
        // The default of true means a missing flag also fails; at SDK 29 the flag must be present
        // and false.
        assertFalse(map.getBoolean("isWatchRunningAndroid11", true));
        assertTrue(map.containsKey("longTime"));
    }

    @Test
    public void anAssetThatCannotBeReadIsNotAnswered() throws Exception {
        // This digest fails the stubbed fetch, so the service must not reply.
        receive("/wearinstaller", "unknown-digest");
        verify(dataLayer, never()).putDataItem(any(PutDataRequest.class));
    }

    @Test
    public void aFileThatCannotBeOpenedIsNotAnswered() throws Exception {
        watchSdk = 30; // this host has no /sdcard/Download
        receive("/wearinstaller", "apk-digest");
        verify(dataLayer, never()).putDataItem(any(PutDataRequest.class));
    }

    @Test
    public void anEventOnAnotherPathIsLeftAlone() throws Exception {
        receive("/other", "apk-digest");
        // The service must not even fetch the asset for a foreign path.
        verifyNoInteractions(dataLayer);
        assertFalse(saved.exists());
    }
}
