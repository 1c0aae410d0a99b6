// Stand-in for the engine's boxes.impl.TypedBox: a parsed AVI chunk, known by its FourCC type.
package boxes.impl;

public interface TypedBox {
    int getType();
}
