package app.cloudsync;

/**
 * Declares a contract to switch an object active or inactive and advance it by elapsed time.
 */
public interface UpdateListener {
    void setActive(boolean active);

    void tick(float deltaTime);
}
