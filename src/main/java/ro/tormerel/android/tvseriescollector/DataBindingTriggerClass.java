package ro.tormerel.android.tvseriescollector;

// Empty placeholder class used by the data binding build step.
public class DataBindingTriggerClass {
}
