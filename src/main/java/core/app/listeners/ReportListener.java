package core.app.listeners;

import java.util.Map;

/**
 * Receives the support report AccountStatusTask builds, on the main thread.
 */
public interface ReportListener {
    void showReport(Map<String, Integer> connectionInfo, Map<String, String> appInfo);
}
