// Stand-in for the platform's property metadata: a name and an ordinal in its type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    int getOrdinal();
}
