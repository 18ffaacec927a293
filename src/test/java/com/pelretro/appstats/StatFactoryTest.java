/*
 * Checks that StatFactory builds its plain and synchronized tasks from TaskImpl and
 * SynchronizedTaskImpl by default, or from the two class names it is given. It also checks that an
 * unknown class name fails when the factory is built, and that a class which is not a task yields
 * null instead of an exception.
 */
package com.pelretro.appstats;

import static org.junit.Assert.*;

import com.pelretro.appstats.impl.SynchronizedTaskImpl;
import com.pelretro.appstats.impl.TaskImpl;
import org.junit.Test;

public class StatFactoryTest {

  @Test
  public void createsTasksOfTheGivenClasses() throws Exception {
    StatFactory f = new StatFactory();
    assertEquals(TaskImpl.class, f.createTask().getClass());
    assertEquals(SynchronizedTaskImpl.class, f.createSynchronizedTask().getClass());

    // The classes are passed swapped, which shows the names are used as given: plain first,
    // synchronized second.
    f = new StatFactory(SynchronizedTaskImpl.class.getName(), TaskImpl.class.getName());
    assertEquals(SynchronizedTaskImpl.class, f.createTask().getClass());
    assertEquals(TaskImpl.class, f.createSynchronizedTask().getClass());
  }

  @Test(expected = ClassNotFoundException.class)
  public void unknownClassFailsAtConstruction() throws Exception {
    new StatFactory(TaskImpl.class.getName(), "com.pelretro.appstats.impl.NoSuchTask");
  }

  @Test
  public void classThatIsNoTaskGivesNull() throws Exception {
    StatFactory f = new StatFactory("java.lang.Object", "java.lang.String");
    assertNull(f.createTask());
    assertNull(f.createSynchronizedTask());
  }
}
