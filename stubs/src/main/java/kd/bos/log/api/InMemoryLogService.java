// Stand-in for the platform's operation log service: keeps every record added, in memory.
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.List;

public class InMemoryLogService implements ILogService {

    private final List<OpLogAppInfo> logs = new ArrayList<>();

    @Override
    public synchronized void addLog(OpLogAppInfo logInfo) {
        logs.add(logInfo);
    }

    /** A copy of the records added so far, oldest first. */
    public synchronized List<OpLogAppInfo> getLogs() {
        return new ArrayList<>(logs);
    }
}
