package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.Utils;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.io.PullStreamMultiTimeSeriesReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Emits the lines of files created in directoryPath after registration. ENTRY_CREATE and
 * ENTRY_MODIFY events are watched, so lines added to such a file after it was read follow later.
 */
class DirectoryWatcherPullStreamMultiTimeSeriesReader<K, T> extends PullStreamMultiTimeSeriesReader<String, K, T> {

    private String directoryPath;
    private WatchKey watcher;
    private UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> lineToObsOp;
    // number of lines already handed on, per file name
    private Map<String, Integer> linesRead = new HashMap<>();

    DirectoryWatcherPullStreamMultiTimeSeriesReader(String directoryPath,
                                                    UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> lineToObsOp) {
        this.directoryPath = directoryPath;
        Path path = Paths.get(directoryPath);
        try {
            WatchService watcherService = path.getFileSystem().newWatchService();
            this.watcher = path.register(watcherService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.lineToObsOp = lineToObsOp;
    }

    @Override
    protected Iterator<String> poll() {
        // pollEvents does not block. With no new events, poll returns an empty iterator.
        List<WatchEvent<?>> events = this.watcher.pollEvents();
        List<String> lines = new ArrayList<>();
        for(WatchEvent event : events) {
            if(event.kind() == StandardWatchEventKinds.ENTRY_CREATE || event.kind() == StandardWatchEventKinds.ENTRY_MODIFY
                    && linesRead.containsKey(event.context().toString())) {
                String fileName = event.context().toString();
                // A file is read as soon as its create event is seen, from directoryPath + "/" +
                // its name; on a modify event it is read again and only the lines after those
                // already handed on are taken.
                int skip = event.kind() == StandardWatchEventKinds.ENTRY_CREATE ? 0 : linesRead.get(fileName), n = 0;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(Utils.inferInputStream(this.directoryPath
                        + "/" + fileName)))) {
                    String line;
                    while((line = br.readLine()) != null)
                        if (n++ >= skip) lines.add(line);
                } catch (IOException e) {
                    // Lines read before the failure stay in the result, and the other files are
                    // still read.
                    e.printStackTrace();
                }
                linesRead.put(fileName, Math.max(n, skip));
            }
        }
        // All lines from this poll are held in memory before they are returned.
        return lines.iterator();
    }

    @Override
    public Optional<Pair<K, Observation<T>>> parse(String s) {
        return lineToObsOp.evaluate(s);
    }
}
