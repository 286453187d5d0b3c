// Stand-in for the exocr OCR engine (proprietary, not served by Maven Central): no engine runs; finishEngine is recorded.
package exocr.engine;

public final class EngineManager {

    private static final EngineManager INSTANCE = new EngineManager();

    private int finishCount;

    private EngineManager() {
    }

    public static EngineManager getInstance() {
        return INSTANCE;
    }

    public synchronized void finishEngine() {
        finishCount++;
    }

    /** How often finishEngine was called. */
    public synchronized int getFinishCount() {
        return finishCount;
    }
}
