/**
 * Receiver of "data changed" notifications
 */
public interface Changeable {

    void changed();
}
