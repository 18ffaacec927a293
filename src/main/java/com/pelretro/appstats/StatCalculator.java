package com.pelretro.appstats;

import java.io.Serializable;
import java.util.List;

/**
 * This is the high-level base for computing derived stats.  It is
 * responsible for reading in one Stat instance and computing zero or more
 * derived statistics being written into a destination Task.
 *
 */
public abstract class StatCalculator implements Serializable {
  /**
   * Calculators chain through m_parent. The parents must not form a cycle, because
   * getTopMostParent recurses until it reaches a null parent.
   */
  protected StatCalculator m_parent = null;
  
  public abstract void calculate(Task destination,
                                 Stat newSample,
                                 String prependName)
      throws DatatypeMismatchException;

  public StatCalculator getParent() {
    return m_parent;
  }

  public abstract List getSuffices();

  /**
   * Returns this calculator when it has no parent.
   */
  public StatCalculator getTopMostParent() {
    if (m_parent == null) {
      return this;
    }
    return m_parent.getTopMostParent();
  }

  public void setParent(StatCalculator parent) {
    m_parent = parent;
  }
}
