// Stand-in for the CMBC PassGuard secure keyboard SDK (not served by any registry).
package cn.cmbc.passguard;

public interface doAction {
    void doActionFunction();
}
