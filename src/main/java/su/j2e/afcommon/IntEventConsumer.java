/*
 * Receives an int event code together with optional extra data objects.
 */
package su.j2e.afcommon;

public interface IntEventConsumer {
    void accept(int event, Object... extData);
}
