package GuiComponents.System;

/** Stand-in for the system's information-service handle; only the type of an unused field. */
public interface ISInterface {
}
