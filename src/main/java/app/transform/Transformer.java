package app.transform;

import convert.Converter;

/**
 * Concrete implementations must also implement every abstract method inherited from Converter.
 */
public interface Transformer extends Converter {
    /**
     * Transform the input object as an other object.
     * @param input Object input value.
     * @return Object transformed value.
     */
    Object transform(Object input);
}
