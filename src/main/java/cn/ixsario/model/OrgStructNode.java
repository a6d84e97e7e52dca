/*
 * Tree node that wraps either an Employee or a Department: each constructor fills one of the two
 * and leaves the other null, and the isDepartment flag is passed in rather than worked out from
 * which object is set.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

public class OrgStructNode extends BaseModel {

    private boolean mIsDepartment;

    private Department mDepartment;

    private Employee mEmployee;

    public OrgStructNode(boolean isDepartment, Employee employee) {
        mIsDepartment = isDepartment;
        mEmployee = employee;
    }

    public OrgStructNode(boolean isDepartment, Department department) {
        mIsDepartment = isDepartment;
        mDepartment = department;
    }

    public Employee getEmployee() {
        return mEmployee;
    }

    public void setEmployee(Employee employee) {
        mEmployee = employee;
    }

    public Department getDepartment() {
        return mDepartment;
    }

    public boolean isDepartment() {
        return mIsDepartment;
    }

    /**
     * This overload changes only the flag, while the Department overload below replaces the object
     * and leaves the flag alone.
     */
    public void setDepartment(boolean isDepartment) {
        mIsDepartment = isDepartment;
    }

    public void setDepartment(Department department) {
        mDepartment = department;
    }

}
