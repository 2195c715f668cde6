/*
 * Declares the dependency-injection component tree for GuundiApp. SingletonC is the root and has
 * two children, ServiceC and ActivityRetainedC. ActivityRetainedC has ActivityC and ViewModelC
 * below it, ActivityC has FragmentC and ViewC, and FragmentC has ViewWithFragmentC. A parent
 * learns of a child only by installing one of the builder modules at the end. Each builder
 * module's @Binds exposes the child's specific Builder under the generic builder type that the
 * framework's managers request through the entry-point interfaces each parent implements. Moving a
 * builder module to another component's module list moves that child in the tree.
 */
package com.example.guundi;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.example.guundi.core.data.sync.MalwareSyncWorker_HiltModule;
import com.example.guundi.core.data.sync.PeriodicScanWorker_HiltModule;
import com.example.guundi.core.di.AppModule;
import com.example.guundi.core.update.AppUpdateCheckWorker_HiltModule;
import com.example.guundi.core.update.AppUpdateViewModel_HiltModules;
import com.example.guundi.core.update.PublicationCheckWorker_HiltModule;
import com.example.guundi.feature.auth.AuthViewModel_HiltModules;
import com.example.guundi.feature.chat.ChatViewModel_HiltModules;
import com.example.guundi.feature.history.HistoryViewModel_HiltModules;
import com.example.guundi.feature.home.HomeViewModel_HiltModules;
import com.example.guundi.feature.news.NewsViewModel_HiltModules;
import com.example.guundi.feature.protection.AppPermissionsViewModel_HiltModules;
import com.example.guundi.feature.protection.ProtectionViewModel_HiltModules;
import com.example.guundi.feature.protection.WebProtectionViewModel_HiltModules;
import com.example.guundi.feature.scanner.ScannerViewModel_HiltModules;
import com.example.guundi.feature.trusthub.TrustHubViewModel_HiltModules;
import com.example.guundi.service.FileMonitorService_GeneratedInjector;
import com.example.guundi.service.GuundiNotificationListener_GeneratedInjector;
import com.example.guundi.service.WebProtectionService_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class GuundiApp_HiltComponents {
  /**
   * The class only groups the nested components and modules; the private constructor keeps it from
   * being instantiated.
   */
  private GuundiApp_HiltComponents() {
  }

  @Component(
      modules = {
          AppModule.class,
          AppUpdateCheckWorker_HiltModule.class,
          ApplicationContextModule.class,
          GuundiApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          GuundiApp_HiltComponents.ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          MalwareSyncWorker_HiltModule.class,
          PeriodicScanWorker_HiltModule.class,
          PublicationCheckWorker_HiltModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements GuundiApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Child of SingletonC through ServiceCBuilderModule, with no modules of its own.
   * FileMonitorService, GuundiNotificationListener and WebProtectionService therefore receive only
   * bindings that SingletonC can supply. Each injector interface it implements adds one inject
   * method for one service type.
   */
  @Subcomponent
  public abstract static class ServiceC implements FileMonitorService_GeneratedInjector,
      GuundiNotificationListener_GeneratedInjector,
      WebProtectionService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * A builder of {@link ServiceC}.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Child of SingletonC that survives activity configuration changes. Installing the ActivityC and
   * ViewModelC builder modules makes both of them its children. Each view model's KeyModule sits
   * here while the matching BindsModule sits in ViewModelC; both lists name the same twelve view
   * models and must change together. The two HomeViewModel modules come from different packages,
   * so one is written with its full package name.
   */
  @Subcomponent(
      modules = {
          AppPermissionsViewModel_HiltModules.KeyModule.class,
          AppUpdateViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          GuundiApp_HiltComponents.ActivityCBuilderModule.class,
          GuundiApp_HiltComponents.ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HistoryViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          com.example.guundi.feature.home.viewmodel.HomeViewModel_HiltModules.KeyModule.class,
          NewsViewModel_HiltModules.KeyModule.class,
          ProtectionViewModel_HiltModules.KeyModule.class,
          ScannerViewModel_HiltModules.KeyModule.class,
          TrustHubViewModel_HiltModules.KeyModule.class,
          WebProtectionViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link ActivityRetainedC}.
     */
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Per-activity child of ActivityRetainedC that injects MainActivity and exposes the default view
   * model factories. It installs the FragmentC and ViewC builder modules, so fragments and views
   * resolve through it and then through ActivityRetainedC and SingletonC.
   */
  @Subcomponent(
      modules = {
          GuundiApp_HiltComponents.FragmentCBuilderModule.class,
          GuundiApp_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link ActivityC}.
     */
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC used when view models are built; the ViewModelFactoriesEntryPoint
   * is how the factory reaches what the BindsModules contribute. It installs no builder module, so
   * it has no children.
   */
  @Subcomponent(
      modules = {
          AppPermissionsViewModel_HiltModules.BindsModule.class,
          AppUpdateViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HistoryViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          com.example.guundi.feature.home.viewmodel.HomeViewModel_HiltModules.BindsModule.class,
          NewsViewModel_HiltModules.BindsModule.class,
          ProtectionViewModel_HiltModules.BindsModule.class,
          ScannerViewModel_HiltModules.BindsModule.class,
          TrustHubViewModel_HiltModules.BindsModule.class,
          WebProtectionViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link ViewModelC}.
     */
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Per-fragment child of ActivityC and the only parent of ViewWithFragmentC. It adds no bindings
   * of its own, so everything resolved here comes from ActivityC and above.
   */
  @Subcomponent(
      modules = GuundiApp_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link FragmentC}.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf child of ActivityC; with no modules it adds no bindings and has no children.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * A builder of {@link ViewC}.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Leaf child of FragmentC, so unlike ViewC it also sees whatever FragmentC can resolve.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * A builder of {@link ViewWithFragmentC}.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Backs the ServiceComponentBuilderEntryPoint that SingletonC implements.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed only by SingletonC, which makes ActivityRetainedC its child.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Backs the ActivityRetainedComponentBuilderEntryPoint that SingletonC implements.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC rather than the root, so each ActivityC sits under a retained
   * component.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Backs the ActivityComponentBuilderEntryPoint that ActivityRetainedC implements.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed by ActivityRetainedC, so ViewModelC can resolve that component's bindings,
   * including the saved-state module.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Exposes ViewModelC.Builder under the generic ViewModelComponentBuilder type.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed only by ActivityC.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Backs the FragmentComponentBuilderEntryPoint that ActivityC implements.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes ViewC a sibling of FragmentC.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Backs the ViewComponentBuilderEntryPoint that ActivityC implements.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed only by FragmentC, so ViewWithFragmentC is always created below a fragment.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Backs the ViewWithFragmentComponentBuilderEntryPoint that FragmentC implements.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }
}
