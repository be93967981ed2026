/*
 * A person taking part in an evaluation relation: employee id, number and name in the current
 * language. Equal by value.
 */
package kd.hrmp.bes.common.dto.evalrel;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two PersonInfo objects are equal and hash alike when id, number and currLangName all match, so
 * duplicates collapse in a hash set or map.
 */
public class PersonInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 员工id (hrpi_employee)
     */
    private Long id;

    private String number;

    private String currLangName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCurrLangName() {
        return currLangName;
    }

    public void setCurrLangName(String currLangName) {
        this.currLangName = currLangName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a PersonInfo, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PersonInfo that = (PersonInfo) o;
        // Objects.equals counts two nulls as equal, so two fresh instances with nothing set are
        // equal.
        return Objects.equals(id, that.id) && Objects.equals(number, that.number)
                && Objects.equals(currLangName, that.currLangName);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances get equal hashes;
        // null fields are allowed.
        return Objects.hash(id, number, currLangName);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", currLangName='" + currLangName + '\'' +
                '}';
    }
}
