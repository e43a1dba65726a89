/*
 * Storage contract for queued analytics event records: insert, fetch, range delete, count.
 */
package analytics;

import java.util.List;

public interface AnalyticsDao {

    void insert(EventRecord event);

    List getEvents(int count);

    void deleteRange(long fromId, long toId);

    int countEvents();
}
